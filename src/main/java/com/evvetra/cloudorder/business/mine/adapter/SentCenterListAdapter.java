/*
 * Shows the delivery-centre list as a summary row followed by one row per user. Position 0 uses
 * the top layout and reads the total order and refund sums from the first model. Later positions
 * show that model's user id, name and sums, and report taps through SentCenterInterface with the
 * user id. Declaring two view types makes the list recycle each layout only into rows of the same
 * kind, so a cached tag always matches the holder type it is cast to.
 */
package com.evvetra.cloudorder.business.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.model.SentCenterListModel;

import java.util.List;

/**
 * 配送中心列表适配器
 */
public class SentCenterListAdapter extends BaseAdapter {
    private Context ctx;
    private List<SentCenterListModel> list;
    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount()
     * minus one.
     */
    private static final int TOP = 0;
    private static final int OTHER = 1;

    /**
     * 跳转到详情页面
     */
    private SentCenterInterface sentCenterInterface;

    public SentCenterListAdapter(Context ctx, List<SentCenterListModel> list, SentCenterInterface sentCenterInterface) {
        this.ctx = ctx;
        this.list = list;
        this.sentCenterInterface = sentCenterInterface;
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

    /** 返回两个Item类型 **/
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is TOP; in a list of four, positions 1 to 3 are OTHER.
        return position == 0 ? TOP : OTHER;
    }

    /** 返回Item类型总数 **/
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, otherwise the list
        // could hand back a recycled view of the wrong layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        TopViewHolder topViewHolder = null;
        final SentCenterListModel model = list.get(position);
        // Inflating with parent and false gives the row layout parameters from the list without
        // attaching it.
        if (convertView == null) {
            switch (type) {
            case TOP:
                convertView = LayoutInflater.from(ctx).inflate(R.layout.sent_center_list_top_item, parent, false);
                topViewHolder = new TopViewHolder();
                topViewHolder.orderOvalSum = (TextView) convertView.findViewById(R.id.tv_oval_order_num);
                topViewHolder.refundOvalSum = (TextView) convertView.findViewById(R.id.tv_oval_refund_num);
                convertView.setTag(topViewHolder);
                break;

            case OTHER:
                convertView = LayoutInflater.from(ctx).inflate(R.layout.sent_center_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.userId = (TextView) convertView.findViewById(R.id.tv_user_id);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.orderSum = (TextView) convertView.findViewById(R.id.tv_order_num);
                viewHolder.refundSum = (TextView) convertView.findViewById(R.id.tv_refund_num);
                viewHolder.sentCenterItem = (RelativeLayout) convertView.findViewById(R.id.sent_center_item);
                viewHolder.buttonLeave = convertView.findViewById(R.id.button_leave);
                convertView.setTag(viewHolder);
                break;
            }
        } else {
            // A recycled view comes from the same view type, so its tag is the matching holder.
            // The default branches leave both holders null.
            switch (type) {
            case TOP:
                topViewHolder = (TopViewHolder) convertView.getTag();
                break;
            case OTHER:
                viewHolder = (ViewHolder) convertView.getTag();
                break;
            default:
                break;
            }
        }
        switch (type) {
        case TOP:
            // The first model carries the totals; its per-user fields are not shown.
            topViewHolder.orderOvalSum.setText(model.getTotalOrderSum());
            topViewHolder.refundOvalSum.setText(model.getTotalRefundSum());
            break;
        case OTHER:
            viewHolder.userId.setText(model.getUserId());
            viewHolder.userName.setText(model.getUserName());
            viewHolder.orderSum.setText(model.getOrderSum());
            viewHolder.refundSum.setText(model.getRefundSum());
            // buttonLeave shows only on the last row. In a one-item list that row is TOP, so no
            // row shows it.
            if (position == list.size() - 1) {
                viewHolder.buttonLeave.setVisibility(View.VISIBLE);
            } else {
                viewHolder.buttonLeave.setVisibility(View.GONE);
            }
            // The listener is rebuilt on each bind, so a recycled row reports the current model's
            // userId.
            viewHolder.sentCenterItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sentCenterInterface.showDetail(model.getUserId());
                }
            });
            break;
        default:
            break;
        }
        return convertView;
    }

    public interface SentCenterInterface {
        void showDetail(String userId);
    }

    private static class ViewHolder {
        TextView userId;
        TextView userName;
        TextView orderSum;
        TextView refundSum;
        View buttonLeave;
        RelativeLayout sentCenterItem;
    }

    private static class TopViewHolder {
        TextView orderOvalSum;
        TextView refundOvalSum;
    }
}
