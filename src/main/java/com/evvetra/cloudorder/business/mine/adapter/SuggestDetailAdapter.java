/*
 * Binds SuggestDetailModel rows into suggest_detail_item views. Each row shows the suggestion text
 * and time, the current user's avatar, up to three pictures and an optional recall section.
 * Pictures load through ImageLoaderHelper by id, and a picture slot appears only when its own id
 * and every earlier one pass the same presence test. One shared click listener reads the model
 * stored as each picture's tag and calls startViewPage, which rebuilds the picture URL list and
 * opens PhotoViewPagerActivity at the tapped index. Row views are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.evvetra.cloudorder.business.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.imageView.PhotoViewPagerActivity;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mine.model.SuggestDetailModel;

import java.util.ArrayList;
import java.util.List;

public class SuggestDetailAdapter extends BaseAdapter {

    private Context ctx;
    private List<SuggestDetailModel> list;
    private ViewHolder viewHolder;
    /**
     * Model of the row most recently bound. Every getView call overwrites it, so tap handling
     * reads the picture's tag instead.
     */
    SuggestDetailModel detail;
    /**
     * One listener serves every picture view in every row. The view id fixes the start index (0, 1
     * or 2) and the tag supplies the row's model; taps on any other id fall through the switch and
     * do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img1:
                    startViewPage(0, (SuggestDetailModel) view.getTag());
                    break;
                case R.id.img2:
                    startViewPage(1, (SuggestDetailModel) view.getTag());
                    break;
                case R.id.img3:
                    startViewPage(2, (SuggestDetailModel) view.getTag());
                    break;
            }
        }
    };

    public SuggestDetailAdapter(Context ctx, List<SuggestDetailModel> list) {
        this.ctx = ctx;
        this.list = list;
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
        viewHolder = null;
        detail = list.get(position);
        // Inflation looks up each child once, wires the shared listener to the three pictures and
        // stores the holder as the tag. Recycled rows only rebind data and tags.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.suggest_detail_item, null);
            viewHolder.llPic = (LinearLayout) convertView.findViewById(R.id.ll_pic);
            viewHolder.llPic1 = (ImageView) convertView.findViewById(R.id.img1);
            viewHolder.llPic1.setOnClickListener(clickListener);
            viewHolder.llPic2 = (ImageView) convertView.findViewById(R.id.img2);
            viewHolder.llPic2.setOnClickListener(clickListener);
            viewHolder.llPic3 = (ImageView) convertView.findViewById(R.id.img3);
            viewHolder.llPic3.setOnClickListener(clickListener);
            viewHolder.recallContent = (TextView) convertView.findViewById(R.id.recall_content);
            viewHolder.recallTime = (TextView) convertView.findViewById(R.id.recall_time);
            viewHolder.suggestContent = (TextView) convertView.findViewById(R.id.suggest_content);
            viewHolder.suggestTime = (TextView) convertView.findViewById(R.id.suggest_time);
            viewHolder.ll_recall = (LinearLayout) convertView.findViewById(R.id.ll_recall);
            viewHolder.rl_recall = (RelativeLayout) convertView.findViewById(R.id.rl_recall);
            viewHolder.divide_line = convertView.findViewById(R.id.divide_line);
            viewHolder.myPic = (ImageView) convertView.findViewById(R.id.my_pic);

            viewHolder.ll_pic1 = (LinearLayout) convertView.findViewById(R.id.ll_pic1);
            viewHolder.ll_pic2 = (LinearLayout) convertView.findViewById(R.id.ll_pic2);
            viewHolder.ll_pic3 = (LinearLayout) convertView.findViewById(R.id.ll_pic3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row's model rides on its pictures, so a tap opens this row's pictures.
        viewHolder.llPic1.setTag(detail);
        viewHolder.llPic2.setTag(detail);
        viewHolder.llPic3.setTag(detail);
        viewHolder.suggestContent.setText(detail.getSuggestContent());
        viewHolder.suggestTime.setText(detail.getSuggestTime());
        // Loads the avatar from the picture id saved in shared preferences under
        // Constants.SP_USER_PIC, with circle options and about_head passed as the drawable. The
        // result is the same for every row.
        ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + SPUtil.getString(Constants.SP_USER_PIC), viewHolder.myPic, ImageLoaderHelper.getCircleImageOptions(), R.drawable.about_head);
        // A picture id counts as present only when it is not null, not empty, and neither "0" nor
        // "null". Literal-first equals cannot throw on null, so the order of the tests does not
        // matter. If the first id is absent the whole strip goes GONE and the later slots are not
        // checked.
        if (!"0".equals(detail.getLlPic1()) && !"".equals(detail.getLlPic1()) && detail.getLlPic1() != null && !"null".equals(detail.getLlPic1())) {
            viewHolder.llPic.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + detail.getLlPic1(), viewHolder.llPic1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);

            // The second slot is considered only after the first is present. Missing later slots
            // are set INVISIBLE rather than GONE, so they keep their space in the strip.
            if (!"0".equals(detail.getLlPic2()) && !"".equals(detail.getLlPic2()) && detail.getLlPic2() != null && !"null".equals(detail.getLlPic2())) {
                viewHolder.ll_pic2.setVisibility(View.VISIBLE);
                // The third slot starts hidden here and is made visible below only when its own id
                // is present.
                viewHolder.ll_pic3.setVisibility(View.INVISIBLE);
                ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + detail.getLlPic2(), viewHolder.llPic2, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);

                if (!"0".equals(detail.getLlPic3()) && !"".equals(detail.getLlPic3()) && detail.getLlPic3() != null && !"null".equals(detail.getLlPic3())) {
                    viewHolder.ll_pic3.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + detail.getLlPic3(), viewHolder.llPic3, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
                } else {
                    viewHolder.ll_pic3.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.ll_pic2.setVisibility(View.INVISIBLE);
                viewHolder.ll_pic3.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.llPic.setVisibility(View.GONE);
        }

        // The recall section shows only for non-null, non-empty content. When it is hidden, both
        // recall containers go GONE while the divider goes INVISIBLE and keeps its space.
        if (detail.getRecallContent() != null && !"".equals(detail.getRecallContent())) {
            viewHolder.ll_recall.setVisibility(View.VISIBLE);
            viewHolder.rl_recall.setVisibility(View.VISIBLE);
            viewHolder.divide_line.setVisibility(View.VISIBLE);
            viewHolder.recallTime.setText(detail.getRecallTime());
            viewHolder.recallContent.setText(detail.getRecallContent());
        } else {
            viewHolder.ll_recall.setVisibility(View.GONE);
            viewHolder.rl_recall.setVisibility(View.GONE);
            viewHolder.divide_line.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Builds the viewer's list from the slots the row shows, using the same presence checks as
     * getView. type is used as the starting
     * index. For example, tapping img2 with three pictures opens at index 1.
     */
    private void startViewPage(int type, SuggestDetailModel detail) {
        // Rebuilt on every tap, so it always reflects the tapped row's current ids.
        ArrayList<String> piclist = new ArrayList<>();
        // Each flag requires the one before it, matching the nesting in getView. With ids "a",
        // "0", "c", only hasPic1 is true, so the list gets one URL, just as the row shows one
        // picture.
        boolean hasPic1 = !"0".equals(detail.getLlPic1()) && !"".equals(detail.getLlPic1()) && detail.getLlPic1() != null && !"null".equals(detail.getLlPic1());
        boolean hasPic2 = hasPic1 && !"0".equals(detail.getLlPic2()) && !"".equals(detail.getLlPic2()) && detail.getLlPic2() != null && !"null".equals(detail.getLlPic2());
        boolean hasPic3 = hasPic2 && !"0".equals(detail.getLlPic3()) && !"".equals(detail.getLlPic3()) && detail.getLlPic3() != null && !"null".equals(detail.getLlPic3());
        if (hasPic1) {
            piclist.add("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + detail.getLlPic1());
        }
        if (hasPic2) {
            piclist.add("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + detail.getLlPic2());
        }
        if (hasPic3) {
            piclist.add("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + detail.getLlPic3());
        }
        // The viewer receives the URLs under "piclist" and the tapped slot under "order". Listed
        // slots always run consecutively from the first, so a visible slot's number equals its
        // index in the list.
        Intent intent = new Intent(ctx, PhotoViewPagerActivity.class);
        intent.putStringArrayListExtra("piclist", piclist);
        intent.putExtra("order", type);
        ctx.startActivity(intent);
    }

    /**
     * Child views of one inflated row: llPic1 to llPic3 are the tappable images, and ll_pic2 and
     * ll_pic3 are the containers whose visibility getView switches.
     */
    private static class ViewHolder {
        ImageView llPic1;
        ImageView llPic2;
        ImageView llPic3;
        LinearLayout llPic;
        TextView suggestTime;
        TextView suggestContent;
        TextView recallTime;
        TextView recallContent;
        LinearLayout ll_recall;
        RelativeLayout rl_recall;
        View divide_line;
        ImageView myPic;
        LinearLayout ll_pic1;
        LinearLayout ll_pic2;
        LinearLayout ll_pic3;
    }
}
