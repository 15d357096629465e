/*
 * Binds a list of order JSON objects to list rows, one row per order, showing the order number,
 * status, goods count, price, a block for each goods item and a set of action buttons. getView
 * inflates or recycles a row and stores its views in the shared holder field. It then calls
 * initButton and initGoodsList, which both work on that field, so they must only run after getView
 * has set it for the current row. All action buttons share the listener given to the constructor,
 * while a tap on the row itself opens the order detail screen.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.activity.OrderDetailActivity;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Backing list, kept by reference; each element holds a "dealerOrder" object, a
     * "dealerOrderGoodsList" array and a "dealerOrderTotalGoodsCount" value.
     */
    private List<JSONObject> list;
    private Context ctx;
    /**
     * Holder of the row currently being bound; set at the top of each getView call and read by
     * initButton and initGoodsList.
     */
    ViewHolder holder;
    /**
     * Single listener for every action button in every row; the order id is put in each button's
     * tag, so the listener can read it from the clicked view.
     */
    private View.OnClickListener clickListener;

    public OrderListAdapter(List<JSONObject> list, Context ctx,
                            View.OnClickListener clickListener) {
        super();
        this.list = list;
        this.ctx = ctx;
        this.clickListener = clickListener;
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
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        JSONObject obj = list.get(position);
        // A new row is inflated only when there is no view to recycle; the holder is then cached
        // in the view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.order_list_item, null);
            holder.tv_order_id = (TextView) convertView
                    .findViewById(R.id.tv_order_id);
            holder.tv_order_status = (TextView) convertView
                    .findViewById(R.id.tv_order_status);
            holder.tv_order_num = (TextView) convertView
                    .findViewById(R.id.tv_order_num);
            holder.tv_order_price = (TextView) convertView
                    .findViewById(R.id.tv_order_price);
            holder.tv_cancel_order = (TextView) convertView
                    .findViewById(R.id.tv_cancel_order);
            holder.tv_service = (TextView) convertView
                    .findViewById(R.id.tv_service);
            holder.tv_pay_order = (TextView) convertView
                    .findViewById(R.id.tv_pay_order);
            holder.tv_check_order = (TextView) convertView
                    .findViewById(R.id.tv_check_order);
            holder.tv_delete_order = (TextView) convertView
                    .findViewById(R.id.tv_delete_order);
            holder.tv_buy_again = (TextView) convertView
                    .findViewById(R.id.tv_buy_again);
            holder.tv_paymessage = (TextView) convertView
                    .findViewById(R.id.tv_paymessage);
            holder.ll_order_goods = (LinearLayout) convertView
                    .findViewById(R.id.ll_order_goods);
            holder.ll_top = (LinearLayout) convertView
                    .findViewById(R.id.ll_top);
            holder.v_buttom = convertView.findViewById(R.id.v_buttom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // getJSONObject throws when "dealerOrder" is missing; the catch below then skips the
            // rest of the binding for this row, and only the divider step after the catch still
            // runs.
            JSONObject orderMain = obj.getJSONObject("dealerOrder");
            final String orderId = orderMain.optString("dOrderId");
            String orderNO = orderMain.optString("dOrderNo");
            // The top strip shows only above the first row; it is set both ways because a recycled
            // view may come from another position.
            if (position == 0) {
                holder.ll_top.setVisibility(View.VISIBLE);
            } else {
                holder.ll_top.setVisibility(View.GONE);
            }
            // Listeners and tags are set again on every bind, since a recycled row would otherwise
            // keep the id of the order it showed before.
            holder.tv_cancel_order.setOnClickListener(clickListener);
            holder.tv_cancel_order.setTag(orderId);
            holder.tv_service.setOnClickListener(clickListener);
            holder.tv_service.setTag(orderId);
            holder.tv_pay_order.setOnClickListener(clickListener);
            holder.tv_pay_order.setTag(orderId);
            holder.tv_buy_again.setOnClickListener(clickListener);
            holder.tv_buy_again.setTag(orderId);
            holder.tv_check_order.setOnClickListener(clickListener);
            holder.tv_check_order.setTag(orderId);
            holder.tv_delete_order.setOnClickListener(clickListener);
            holder.tv_delete_order.setTag(orderId);
            holder.tv_paymessage.setOnClickListener(clickListener);
            holder.tv_paymessage.setTag(orderId);
            holder.tv_order_id.setText("订单号" + orderNO);
            String status = OrderRequset.changeStatusToString(orderMain
                    .optInt("dOrderStatus"));
            holder.tv_order_status.setText(status);
            // A missing or zero dSellerDiscount shows only the goods count; otherwise the discount
            // is appended, e.g. count 3 and discount 5.5 give "共3件商品，优惠券抵扣：￥5.5".
            if (orderMain.optDouble("dSellerDiscount", 0) == 0) {
                holder.tv_order_num.setText("共"
                        + obj.optString("dealerOrderTotalGoodsCount") + "件商品");
            } else {
                holder.tv_order_num.setText("共"
                        + obj.optString("dealerOrderTotalGoodsCount")
                        + "件商品，优惠券抵扣：￥"
                        + orderMain.optString("dSellerDiscount"));
            }
            JSONObject dealerOrder = obj.optJSONObject("dealerOrder");
            holder.tv_order_price.setText("￥"
                    + dealerOrder.optString("dOrderNeedPrice"));
            initButton(orderMain.optInt("dOrderStatus"), orderMain.optInt("dPayStatus"), orderMain.optInt("dPayType"));
            // getJSONArray throws if the goods list is missing, which also skips setting the row
            // click handler below.
            JSONArray goodsList = obj.getJSONArray("dealerOrderGoodsList");
            initGoodsList(goodsList);
            // The handler captures this order's id through the final local, so each bind replaces
            // it with one for the current order.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, OrderDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    ctx.startActivity(intent);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The divider below a row is hidden only for the last row, e.g. at position 2 in a list of
        // 3.
        if (position == list.size() - 1) {
            holder.v_buttom.setVisibility(View.GONE);
        } else {
            holder.v_buttom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    // Shows the action buttons that fit the order's status, pay status and pay type
    private void initButton(int dOrderStatus, int dPayStatus, int dPayType) {
        // Every button is reset to its default first, since the holder may come from a recycled
        // row whose buttons were shown for another status; the service button stays visible in
        // every case, and a status not matched below, such as 60, leaves only that button.
        holder.tv_cancel_order.setVisibility(View.GONE);
        holder.tv_service.setVisibility(View.VISIBLE);
        holder.tv_pay_order.setVisibility(View.GONE);
        holder.tv_check_order.setVisibility(View.GONE);
        holder.tv_delete_order.setVisibility(View.GONE);
        holder.tv_buy_again.setVisibility(View.GONE);
        holder.tv_paymessage.setVisibility(View.GONE);
        if (dOrderStatus == 1 || dOrderStatus == 80) {
            holder.tv_buy_again.setVisibility(View.VISIBLE);
            holder.tv_delete_order.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 20 || dOrderStatus == 30
                || dOrderStatus == 50) {
            holder.tv_buy_again.setVisibility(View.VISIBLE);
            // Only status 20 with pay status 1 adds more: the cancel button in all cases, plus the
            // pay message button when the pay type is not 1; e.g. 20, 1, 2 shows buy again,
            // cancel, pay message and service.
            if (dPayStatus == 1 && dOrderStatus == 20) {
                holder.tv_cancel_order.setVisibility(View.VISIBLE);
                if (dPayType == 1) {
                    holder.tv_cancel_order.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_paymessage.setVisibility(View.VISIBLE);
                }
            }
        } else if (dOrderStatus == 70) {
            holder.tv_check_order.setVisibility(View.VISIBLE);
            holder.tv_buy_again.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 10) {
            holder.tv_cancel_order.setVisibility(View.VISIBLE);
            holder.tv_pay_order.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 40) {
            holder.tv_buy_again.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 2) {
            holder.tv_buy_again.setVisibility(View.VISIBLE);
        }
    }

    private void initGoodsList(JSONArray array) {
        // Old goods blocks are cleared first because the container belongs to a possibly recycled
        // holder; new item views are then inflated on every bind.
        holder.ll_order_goods.removeAllViews();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each goods entry has its own try, so a bad entry is skipped without losing the
                // others; a missing "dealerOrderGoodsSpecList" throws before the addView at the
                // end, so that goods item is left out.
                try {
                    JSONObject obj = array.getJSONObject(i);
                    LinearLayout goodsList = (LinearLayout) LayoutInflater.from(
                            ctx).inflate(R.layout.fire_order_goods_item, null);
                    ImageView iv_goodspic = (ImageView) goodsList
                            .findViewById(R.id.iv_goodspic);
                    TextView tv_goodsname = (TextView) goodsList
                            .findViewById(R.id.tv_goodsname);
                    LinearLayout ll_speclist = (LinearLayout) goodsList
                            .findViewById(R.id.ll_speclist);
                    JSONObject goodsMain = obj
                            .getJSONObject("dealerOrderGoods");
                    // The image is requested by the goods' main photo id, with bg_hot_pro passed
                    // as the fallback drawable.
                    ImageLoaderHelper
                            .displayImage(
                                    "http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
                                            + goodsMain
                                            .optString("dealerGoodsMainPhotoId"),
                                    iv_goodspic, ImageLoaderHelper
                                            .getRoundedImageOptions(0),
                                    R.drawable.bg_hot_pro);
                    tv_goodsname
                            .setText(goodsMain.optString("dogGoodsName"));
                    JSONArray goodsSpecList = obj
                            .getJSONArray("dealerOrderGoodsSpecList");
                    // One spec row per spec entry, showing the spec text, a currency-prefixed
                    // price and an "x" count, e.g. a count of 2 gives "x2".
                    for (int k = 0; k < goodsSpecList.length(); k++) {
                        JSONObject spec = goodsSpecList.getJSONObject(k);
                        LinearLayout goodsSpec = (LinearLayout) LayoutInflater
                                .from(ctx).inflate(
                                        R.layout.fire_order_goods_spec_item,
                                        null);
                        TextView tv_spec = (TextView) goodsSpec
                                .findViewById(R.id.tv_spec);
                        TextView tv_price = (TextView) goodsSpec
                                .findViewById(R.id.tv_price);
                        TextView tv_num = (TextView) goodsSpec
                                .findViewById(R.id.tv_num);
                        tv_spec.setText(spec.optString("specValStr"));
                        tv_price.setText("￥" + spec.optString("dogSalesPrice"));
                        tv_num.setText("x" + spec.optString("dogGoodsCount"));
                        ll_speclist.addView(goodsSpec);
                    }
                    holder.ll_order_goods.addView(goodsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cached views of one order row, stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView tv_order_id;
        TextView tv_order_status;
        TextView tv_order_num;
        TextView tv_order_price;
        TextView tv_cancel_order;
        TextView tv_service;
        TextView tv_pay_order;
        TextView tv_check_order;
        TextView tv_delete_order;
        TextView tv_buy_again;
        TextView tv_paymessage;
        LinearLayout ll_order_goods;
        LinearLayout ll_top;
        View v_buttom;
    }
}
