/*
 * Lists, adds and removes the stored user's collection entries for goods through static calls. All
 * of them share the service name dealer.frame.dealerGoods and differ only in optCode and fields.
 * Each result goes to HttpCompleteListener as status 1 with the JSON or 0 with null; a
 * JSONException is only printed, and then no callback happens.
 */
package com.evvetra.cloudorder.business.mine.request;

import android.content.Context;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FavRequest {

    /**
     * Pages the stored user's collection. goodId is an optional filter, added only when it is
     * neither null nor empty, so passing "" or null omits goodsId entirely, while "88" sends
     * goodsId "88".
     */
    public static void getLikesList(Context ctx, int pgno, int pgsize, String goodId,
                                    final HttpCompleteListener completeListener) {
        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "queryCollectionInfoByPage");
            bizobj.put("pageNo", pgno);
            bizobj.put("pageSize", pgsize);
            if (goodId != null && !"".equals(goodId)) {
                bizobj.put("goodsId", goodId);
            }
            // userId is always taken from SPUtil, so these calls act on the stored login id and
            // never on a user the caller chooses.
            bizobj.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", bizobj);
            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject json) {
                    // Status 1 says only that JSON came back; whether the listing, insert or
                    // cancel succeeded has to be read from the response itself.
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
     * Adds one goods item to the collection, sending goodsName alongside goodsId. The name is
     * passed as given, and a null name drops the key.
     */
    public static void addLikes(String goodsId, String goodsName, Context ctx,
                                final HttpCompleteListener completeListener) {
        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "insertCollection");
            bizobj.put("goodsId", goodsId);
            bizobj.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            bizobj.put("goodsName", goodsName);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", bizobj);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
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
     * Removes by goodsId and the stored user id only. Unlike the other two calls, it uses the
     * execute overload with no HttpSetting argument.
     */
    public static void removeLikes(String goodsId, Context ctx,
                                   final HttpCompleteListener completeListener) {

        try {
            JSONObject bizobj = new JSONObject();
            bizobj.put("optCode", "cancleCollection");
            bizobj.put("goodsId", goodsId);
            bizobj.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));

            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", bizobj);
            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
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
