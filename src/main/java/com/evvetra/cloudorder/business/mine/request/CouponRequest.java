/*
 * Builds coupon requests for the current user, for goods or for orders, and sends them through
 * HttpRequest; each is a static method with no shared state. Each method fills a JSONObject, wraps
 * it with RequestUtil.RequestProtocol under a service name, and hands the result to
 * HttpCompleteListener as status 1 with the JSON or 0 with null. A JSONException is only printed,
 * and then no callback happens.
 */
package com.evvetra.cloudorder.business.mine.request;

import android.content.Context;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponRequest {

    /**
     * Pages the user's coupons. pgno and pgsize go out as pageNo and pageSize, status is passed
     * through unchanged, and no filtering or paging happens on the client.
     */
    public static void getMineCouponList(String status, int pgno, int pgsize, final Context ctx,
                                         final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // Both userId and mobile are read from SPUtil; the mobile comes from the stored login
            // user name key.
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            biz.put("mobile", SPUtil.getString(Constants.SP_LOGIN_USERNAME));
            biz.put("status", status);
            // JSONObject.put keeps ints as numbers, so pageNo 2 is sent as the number 2, not the
            // text "2".
            biz.put("pageNo", pgno);
            biz.put("pageSize", pgsize);

            JSONObject reqJson = RequestUtil.RequestProtocol("shop.mine.coupon", biz);

            // The listener is created for each call and only forwards to completeListener, so
            // nothing from one request carries into another.
            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject json) {
                    if (json != null) {
                        completeListener.onHttpComplete(1, json);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the coupon count of the stored user id under member.info.app; no paging or status
     * fields are sent.
     */
    public static void getCouponCount(final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "getCouponCount");
            bizobj.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));

            JSONObject reqJson = RequestUtil.RequestProtocol("member.info.app", bizobj);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject json) {
                    if (json != null) {
                        completeListener.onHttpComplete(1, json);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists coupons for one goodsId under coupon.info.web. The request carries no user fields, so
     * only the goods id shapes it.
     */
    public static void getGoodsCouponList(String goodsId, final Context ctx,
                                          final HttpCompleteListener completeListener) {
        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "queryCouponByGoods");
            bizobj.put("goodsId", goodsId);

            JSONObject reqJson = RequestUtil.RequestProtocol("coupon.info.web", bizobj);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject json) {
                    if (json != null) {
                        completeListener.onHttpComplete(1, json);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the coupon id as cpId together with the stored user id. Unlike the list calls, it uses
     * the execute overload without an HttpSetting.
     */
    public static void getCoupon(String id, final Context ctx,
                                 final HttpCompleteListener completeListener) {
        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "getCouponSimple");
            bizobj.put("cpId", id);
            bizobj.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));

            JSONObject reqJson = RequestUtil.RequestProtocol("sale.coupon.get", bizobj);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject json) {
                    if (json != null) {
                        completeListener.onHttpComplete(1, json);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            }, ctx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the coupons that apply to an order. goodlist is sent as given under goodIds, and
     * orderprice is sent as a JSON number.
     */
    public static void getOrderCoupon(String goodlist, double orderprice, Context ctx,
                                      final HttpCompleteListener completeListener) {

        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "couponlist");
            bizobj.put("mobile", SPUtil.getString(Constants.SP_LOGIN_USERNAME));
            bizobj.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            bizobj.put("goodIds", goodlist);
            // JSONObject.put rejects NaN and infinite doubles with JSONException, so an orderprice
            // of Double.NaN or 1.0/0 sends nothing and the listener is never called.
            bizobj.put("orderPrice", orderprice);

            JSONObject reqJson = RequestUtil.RequestProtocol("order.coupon.app", bizobj);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject json) {
                    // Status 1 only means a JSON object arrived; any coupon-level error inside it
                    // is left for the listener to read.
                    if (json != null) {
                        completeListener.onHttpComplete(1, json);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            }, ctx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * goodId.toString() turns the array into JSON text, so ids 12 and 15 travel as the string
     * [12,15] under goodsIds rather than as a nested array.
     */
    public static void getOrderCouponList(JSONArray goodId, final Context ctx,
                                          final HttpCompleteListener completeListener) {
        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "availableCouponList");
            // A null goodId throws NullPointerException here, which the JSONException catch does
            // not handle.
            bizobj.put("goodsIds", goodId.toString());

            JSONObject reqJson = RequestUtil.RequestProtocol("coupon.info.web", bizobj);
            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject json) {
                    if (json != null) {
                        completeListener.onHttpComplete(1, json);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }

                }
            }, ctx);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
