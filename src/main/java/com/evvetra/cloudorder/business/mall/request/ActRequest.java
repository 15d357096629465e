/*
 * Fetches discount lists and the goods of one discount from the server. Each method puts an
 * operation code and paging values into a business JSON object. It wraps that object with
 * RequestUtil.RequestProtocol under the discount service name and sends it with
 * HttpRequest.execute to a fixed server URL. The reply is mapped to a status code for the
 * HttpCompleteListener: 1 with the JSON when a result arrives, 0 with null otherwise.
 */
package com.evvetra.cloudorder.business.mall.request;

import android.content.Context;

import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActRequest {
    /**
     * 获取优惠列表
     *
     * @param pageNo
     * @param pageSize
     * @param ctx
     * @param completeListener
     */
    public static void getActList(int pageNo, int pageSize, final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // optCode picks the server operation and the other biz entries are its arguments;
            // pageNo and pageSize are passed through unchecked, so they reach the server as given.
            biz.put("optCode", "selectAllDiscount");
            biz.put("pageNo", pageNo);
            biz.put("pageSize", pageSize);
            JSONObject reqJson = RequestUtil.RequestProtocol("discount.web.service",
                    biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            // A null result is reported as status 0, so listeners must check the
                            // code before reading the JSON.
                            if (result != null) {
                                completeListener.onHttpComplete(
                                        1, result);
                            } else {
                                completeListener.onHttpComplete(
                                        0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            // If building the request fails, the listener is never called, so the caller gets no
            // completion at all.
            e.printStackTrace();
        }
    }

    /**
     * 获取优惠列表中商品的
     * @param actId
     * @param pageNo
     * @param pageSize
     * @param ctx
     * @param completeListener
     */
    public static void getActGoodsList(String actId,int pageNo, int pageSize, final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "getDiscountGoodsById");
            // With org.json, a null actId removes the key instead of sending a null value.
            biz.put("id", actId);
            biz.put("pageNo", pageNo);
            biz.put("pageSize", pageSize);
            JSONObject reqJson = RequestUtil.RequestProtocol("discount.web.service",
                    biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                completeListener.onHttpComplete(
                                        1, result);
                            } else {
                                completeListener.onHttpComplete(
                                        0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
