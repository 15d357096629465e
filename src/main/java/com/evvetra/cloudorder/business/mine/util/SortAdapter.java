/*
 * Shows contacts grouped by sort letter, where a section is the first character's code, so "A" is
 * section 65. getView shows a letter header only on the first row of each group, found by scanning
 * for that section, which relies on the list being sorted so each group is contiguous. The info
 * line depends on type, and each row loads a circular avatar from its picture id.
 */
package com.evvetra.cloudorder.business.mine.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.util.List;

/**
 * 按拼音首字母分组的通讯录列表；type 1 门店员工，2 下属服务商
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private final Context ctx;
    /**
     * Used as given and not copied, so later changes to the caller's list show up after the
     * adapter is notified.
     */
    private final List<StaffModel> list;
    private final int type;

    public SortAdapter(Context ctx, List<StaffModel> list, int type) {
        this.ctx = ctx;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row keep its layout params.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_staff_sort, parent, false);
        }
        StaffModel model = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.tv_letter);
        // 每组的第一项显示字母标题
        if (position == getPositionForSection(getSectionForPosition(position))) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(model.getSortLetters());
        } else {
            letter.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_staff_name)).setText(model.getName());
        String info;
        // For type 1 only the disabled marker "-1" is shown; other rows show the true name and
        // phone joined by a space, with null parts skipped, so X and Y give "X Y".
        if (type == 1) {
            info = "-1".equals(model.getInfo()) ? "已停用" : "";
        } else {
            info = (model.getTrueName() == null ? "" : model.getTrueName() + " ")
                    + (model.getUserPhone() == null ? "" : model.getUserPhone());
        }
        ((TextView) convertView.findViewById(R.id.tv_staff_info)).setText(info);
        ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + model.getPicId(),
                (ImageView) convertView.findViewById(R.id.iv_staff_pic), ImageLoaderHelper.getCircleImageOptions(),
                R.drawable.head_small_default);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 首字母为section的第一项位置，没有时为-1
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top, so every getView call costs O(n) and finds the first row
        // with that letter.
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letters = list.get(position).getSortLetters();
        // Returns the raw character code without changing case.
        return letters == null || letters.length() == 0 ? -1 : letters.charAt(0);
    }
}
