/*
 * Binds a list of StaffSentListModel rows into staff_sent_detail_item views for an Android list,
 * and recycles each row's child views through a ViewHolder kept in the view's tag. getView picks
 * labels by order type ("1" or anything else) and by the dStatus code. It then fills a
 * remaining-time or overdue line from DateUtil.dateCompare. Open statuses compare scTime with
 * limitTime, finished ones (70, 80) measure startTime to endTime, and every other status compares
 * scTime with dealerLimitTime. A tap on a row passes its did and order type to the Refresh
 * callback given to the constructor.
 */
package com.evvetra.cloudorder.business.mine.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.util.DateUtil;
import com.evvetra.cloudorder.business.mine.model.StaffSentListModel;

import java.util.List;
import java.util.Map;

public class StaffSentListAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Backing rows, held by reference to the caller's list; getCount and getView index straight
     * into it, so positions must stay within its current size.
     */
    private List<StaffSentListModel> list;
    /**
     * Holder for the row being bound. It is reset at the start of every getView call, so it only
     * carries state within a single call.
     */
    private ViewHolder viewHolder;
    /**
     * Receiver of row taps, invoked from each row's click listener; it must be non-null by the
     * time a row is tapped.
     */
    private Refresh refresh;

    public StaffSentListAdapter(Context ctx, List<StaffSentListModel> list, Refresh refresh) {
        this.ctx = ctx;
        this.list = list;
        this.refresh = refresh;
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
        // The position serves as the id, so an item's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        final StaffSentListModel model = list.get(position);
        // A new row inflates the layout once and caches every child view in a holder stored as the
        // view's tag. Recycled rows reuse that holder and skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.staff_sent_detail_item, null);
            viewHolder.sentDetailItem = (LinearLayout) convertView.findViewById(R.id.sent_detail_item);
            viewHolder.sentTimeImage = (ImageView) convertView.findViewById(R.id.sent_time_image);
            viewHolder.tvSentNum = (TextView) convertView.findViewById(R.id.tv_sent_num);
            viewHolder.tvSentStatus = (TextView) convertView.findViewById(R.id.tv_sent_status);
            viewHolder.tvSentTimeText1 = (TextView) convertView.findViewById(R.id.tv_sent_time_text1);
            viewHolder.tvSentTimeText2 = (TextView) convertView.findViewById(R.id.tv_sent_time_text2);
            viewHolder.tvSentTime = (TextView) convertView.findViewById(R.id.tv_sent_time);
            // Saves the layout's own time color at inflation. Completed rows can then restore it
            // after a recycled view was tinted green or red for an open order.
            viewHolder.timeDefaultColor = viewHolder.tvSentTime.getTextColors();
            viewHolder.buttonLeave = convertView.findViewById(R.id.button_leave);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The result is read under "flag" and "time". "flag" is cast to int, so it must hold an
        // Integer, and "time" is stringified, so it must be non-null. Flag 1 selects the
        // remaining-time wording and any other value the overdue wording.
        Map<String, Object> dateCompare = DateUtil.dateCompare(model.getScTime(), model.getLimitTime());
        // Order type "1" gets delivery labels and the order-number prefix. Every other type, null
        // included, gets after-sales labels, because the literal-first equals is false for null.
        if ("1".equals(model.getOrderType())) {
            viewHolder.tvSentNum.setText("订单号:" + model.getOrderId());
            // The status codes map to labels: 60 in delivery, 70 closed, 80 succeeded, 50 awaiting
            // delivery, 20 awaiting confirmation. An unknown code clears the label, so a recycled
            // row never keeps stale text.
            if ("60".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("配送中");
            } else if ("70".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("配送关闭");
            } else if ("80".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("配送成功");
            } else if ("50".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("待配送");
            } else if ("20".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("待确认");
            } else {
                viewHolder.tvSentStatus.setText("");
            }
            // Open orders (50 or 60) are measured against limitTime. Flag 1 gives 还剩 … 配送 in green
            // with icon_time1, and any other flag gives 已超过 … 配送 in red with icon_time2.
            if ("60".equals(model.getdStatus()) || "50".equals(model.getdStatus())) {
                if ((int) dateCompare.get("flag") == 1) {
                    viewHolder.tvSentTimeText1.setText("还剩");
                    viewHolder.tvSentTime.setText(dateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#7fc72d"));
                    viewHolder.tvSentTimeText2.setText("配送");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time1);

                } else {
                    viewHolder.tvSentTimeText1.setText("已超过");
                    viewHolder.tvSentTime.setText(dateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#f40707"));
                    viewHolder.tvSentTimeText2.setText("配送");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time2);
                }
            } else if ("70".equals(model.getdStatus()) || "80".equals(model.getdStatus())) {
                viewHolder.tvSentTimeText1.setText("共用");
                Map<String, Object> dateCompare1 = DateUtil.dateCompare(model.getStartTime(), model.getEndTime());
                viewHolder.tvSentTime.setText(dateCompare1.get("time").toString());
                viewHolder.tvSentTime.setTextColor(viewHolder.timeDefaultColor);

                viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time3);
                if ("80".equals(model.getdStatus())) {
                    viewHolder.tvSentTimeText2.setText("完成");
                } else {
                    viewHolder.tvSentTimeText2.setText("关闭");
                }
            } else {
                // This branch also covers statuses with no label in the chain above. The status
                // text is cleared for those.
                Map<String, Object> sentDateCompare = DateUtil.dateCompare(model.getScTime(), model.getDealerLimitTime());
                if ((int) sentDateCompare.get("flag") == 1) {
                    viewHolder.tvSentTimeText1.setText("还剩");
                    viewHolder.tvSentTime.setText(sentDateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#7fc72d"));
                    viewHolder.tvSentTimeText2.setText("配送");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time1);
                } else {
                    viewHolder.tvSentTimeText1.setText("已超过");
                    viewHolder.tvSentTime.setText(sentDateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#f40707"));
                    viewHolder.tvSentTimeText2.setText("配送");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time2);
                }

            }
        } else {
            // Non-"1" orders use the same status codes with pickup and return wording and the
            // after-sales number prefix.
            viewHolder.tvSentNum.setText("售后单号:" + model.getOrderId());
            if ("60".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("取货中");
            } else if ("70".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("退货关闭");
            } else if ("80".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("退货成功");
            } else if ("50".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("待取货");
            } else if ("20".equals(model.getdStatus())) {
                viewHolder.tvSentStatus.setText("待确认");
            } else {
                viewHolder.tvSentStatus.setText("");
            }
            // This follows the same remaining-versus-overdue rule as the delivery branch, with 取货
            // as the closing word.
            if ("60".equals(model.getdStatus()) || "50".equals(model.getdStatus())) {
                if ((int) dateCompare.get("flag") == 1) {
                    viewHolder.tvSentTimeText1.setText("还剩");
                    viewHolder.tvSentTime.setText(dateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#7fc72d"));
                    viewHolder.tvSentTimeText2.setText("取货");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time1);
                } else {
                    viewHolder.tvSentTimeText1.setText("已超过");
                    viewHolder.tvSentTime.setText(dateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#f40707"));
                    viewHolder.tvSentTimeText2.setText("取货");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time2);
                }
            } else if ("70".equals(model.getdStatus()) || "80".equals(model.getdStatus())) {
                viewHolder.tvSentTimeText1.setText("共用");
                // Reassigns dateCompare in place of a separate map. The earlier value is not read
                // again after this point in the call.
                dateCompare = DateUtil.dateCompare(model.getStartTime(), model.getEndTime());
                viewHolder.tvSentTime.setText(dateCompare.get("time").toString());
                viewHolder.tvSentTime.setTextColor(viewHolder.timeDefaultColor);

                viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time3);
                if ("80".equals(model.getdStatus())) {
                    viewHolder.tvSentTimeText2.setText("退货完成");
                } else {
                    viewHolder.tvSentTimeText2.setText("退货关闭");
                }
            } else {
                // Status 20 and unknown codes compare scTime with dealerLimitTime, using the same
                // green and red styling as the open statuses.
                Map<String, Object> sentDateCompare = DateUtil.dateCompare(model.getScTime(), model.getDealerLimitTime());
                if ((int) sentDateCompare.get("flag") == 1) {
                    viewHolder.tvSentTimeText1.setText("还剩");
                    viewHolder.tvSentTime.setText(sentDateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#7fc72d"));
                    viewHolder.tvSentTimeText2.setText("配送");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time1);
                } else {
                    viewHolder.tvSentTimeText1.setText("已超过");
                    viewHolder.tvSentTime.setText(sentDateCompare.get("time").toString());
                    viewHolder.tvSentTime.setTextColor(Color.parseColor("#f40707"));
                    viewHolder.tvSentTimeText2.setText("配送");

                    viewHolder.sentTimeImage.setImageResource(R.drawable.icon_time2);
                }
            }
        }

        // Only the last position shows buttonLeave. Every other row sets it GONE explicitly,
        // because a recycled view may have been the last row before; with 5 rows, only position 4
        // shows it.
        if (list.size() - 1 == position) {
            viewHolder.buttonLeave.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buttonLeave.setVisibility(View.GONE);
        }
        // A fresh listener is attached on every bind and captures this call's final model. A
        // recycled view therefore reports the row it now shows, not the one it first showed.
        viewHolder.sentDetailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh.refresh(model.getDid(),model.getOrderType());
            }
        });
        return convertView;
    }

    /**
     * Child views of one inflated row, looked up once per row view and kept in its tag, plus the
     * time view's original colors.
     */
    private static class ViewHolder {
        LinearLayout sentDetailItem;
        TextView tvSentNum;
        TextView tvSentStatus;
        TextView tvSentTimeText1;
        TextView tvSentTimeText2;
        TextView tvSentTime;
        ImageView sentTimeImage;
        View buttonLeave;
        ColorStateList timeDefaultColor;
    }

    // Called when an item is tapped, with its delivery id and order type
    public interface Refresh {
        /**
         * Receives the model's did and order type exactly as stored, without any checks.
         */
        void refresh(String dId,String orderType);
    }
}
