/*
 * Binds notification-centre rows from AdviceCenterListModel items, choosing an icon and label from
 * the advice type and grouping rows under date headers. A row shows its header only if it is the
 * first row, scanning from the top, whose date maps to the same section number from
 * DateFormatUtil.format. The list should therefore keep rows of equal sections next to each other.
 * Taps and long presses are forwarded to the ShowDetail callback given by the owner.
 */
package com.evvetra.cloudorder.business.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.MTextView;
import com.evvetra.cloudorder.business.mine.model.AdviceCenterListModel;
import com.evvetra.cloudorder.business.mine.util.DateFormatUtil;

import java.util.List;

/**
 * 用于通知中心列表适配器
 */
public class AdviceCenterListAdapter extends BaseAdapter implements SectionIndexer {

    private List<AdviceCenterListModel> list;
    private Context ctx;

    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row being
     * bound right now.
     */
    private ViewHolder viewHolder;

    private ShowDetail showDetail;

    public AdviceCenterListAdapter(Context ctx, List<AdviceCenterListModel> list, ShowDetail showDetail) {
        this.ctx = ctx;
        this.list = list;
        this.showDetail = showDetail;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        final AdviceCenterListModel model = list.get(position);
        // A new row inflates the layout and caches its child views in a holder stored on the tag.
        // A recycled row reuses that holder, so every field below must be set again for the new
        // position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.advice_center_list_item, null);
            viewHolder.ivTypePic = (ImageView) convertView.findViewById(R.id.tv_type_pic);
            viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_type_name);
            viewHolder.adviceItemTime = (TextView) convertView.findViewById(R.id.advice_item_time);
            viewHolder.tvItemText = (MTextView) convertView.findViewById(R.id.tv_item_text);
            viewHolder.ivButtom = (RelativeLayout) convertView.findViewById(R.id.rl_buttom);
            viewHolder.ivHead = (RelativeLayout) convertView.findViewById(R.id.rl_head);
            viewHolder.tvHeadTime = (TextView) convertView.findViewById(R.id.tv_head_time);
            viewHolder.buttonLeave = convertView.findViewById(R.id.button_leave);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Types are compared as strings with the literal first. 2 and 3 get their own icon and
        // label; anything else, including null, falls back to the system-notice look.
        if ("2".equals(model.getAdviceType())) {
            viewHolder.ivTypePic.setImageResource(R.drawable.icon_list);
            viewHolder.tvTypeName.setText("订单消息");
        } else if ("3".equals(model.getAdviceType())) {
            viewHolder.ivTypePic.setImageResource(R.drawable.icon_mend);
            viewHolder.tvTypeName.setText("售后服务");
        } else {
            viewHolder.ivTypePic.setImageResource(R.drawable.icon_system_news);
            viewHolder.tvTypeName.setText("系统通知");
        }
        viewHolder.adviceItemTime.setText(model.getAdviceDate());
        viewHolder.tvItemText.setMText(model.getAdviceMessage());
        viewHolder.ivButtom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 4 is opened by its adviceId and every other type by its distributeId. The
                // long press below always uses adviceId.
                if ("4".equals(model.getAdviceType())) {
                    showDetail.showDeatil(model.getAdviceId(), model.getAdviceType());
                } else {
                    showDetail.showDeatil(model.getDistributeId(), model.getAdviceType());
                }
            }
        });
        viewHolder.ivButtom.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showDetail.delete(model.getAdviceId(), model.getAdviceType());
                return true;
            }
        });
        // Worked example: if rows 0, 1 and 2 map to sections 5, 5 and 7, rows 0 and 2 show a
        // header and row 1 hides it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.ivHead.setVisibility(View.VISIBLE);
            viewHolder.tvHeadTime.setText(DateFormatUtil.parse(model.getAdviceDate()));
        } else {
            viewHolder.ivHead.setVisibility(View.GONE);
        }
        // Only the final row shows buttonLeave; with five items that is position 4.
        if (position == list.size() - 1) {
            viewHolder.buttonLeave.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buttonLeave.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 通知中心某项点击事件的接口
     */
    public interface ShowDetail {
        void showDeatil(String adviceId, String type);

        void delete(String adviceId, String type);
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        ImageView ivTypePic;
        TextView tvTypeName;
        TextView adviceItemTime;
        MTextView tvItemText;
        TextView tvHeadTime;
        RelativeLayout ivButtom;
        RelativeLayout ivHead;
        View buttonLeave;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top and returns the first index whose date maps to sectionIndex, or -1
        // when none does. getView calls this once per bound row, so the cost of binding grows with
        // list length.
        for (int i = 0; i < getCount(); i++) {
            String adviceDate = list.get(i).getAdviceDate();
            int format = DateFormatUtil.format(adviceDate);
            if (format == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is whatever int DateFormatUtil.format gives for the row's date; equal
        // ints mean the same header group.
        return DateFormatUtil.format(list.get(position).getAdviceDate());
    }

    public List<AdviceCenterListModel> getList() {
        return list;
    }

    /**
     * Swaps the backing list without notifying the view; call notifyDataSetChanged afterwards for
     * the list to show it.
     */
    public void setList(List<AdviceCenterListModel> list) {
        this.list = list;
    }
}
