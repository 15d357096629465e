/*
 * Static helpers that each send one business request to the same servlet endpoint. Each method
 * builds a JSON body whose optCode names the server operation, adds parameters taken from its
 * arguments or from values stored through SPUtil, wraps the body with RequestUtil.RequestProtocol
 * under a service name, and passes it to HttpRequest.execute. Every callback reports to the
 * listener the same way: status 1 with the JSON result when one arrives, and status 0 with null
 * otherwise. If building the body throws JSONException, the stack trace is printed and no request
 * is sent, so the listener is never called. The methods differ in their service names, parameters
 * and HttpSetting: some pass HttpSetting(false) and others HttpSetting(9000, false).
 */
package com.evvetra.cloudorder.business.operate.request;

import android.content.Context;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so calls share no state except the SPUtil values they read when they are called.
 */
public class OperateRequest {

    /**
     * 根据规则配置主键ID查询规则信息
     * @param ctx
     * @param listener
     */
    public static void queryStoreOrderRuleById(Context ctx,
                                           final HttpCompleteListener listener) {

        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryStoreOrderRuleById");
            // This overload always asks for rule id 31; the overload below takes the id from its
            // caller.
            biz.put("orderRuleId", 31);
            // The first argument selects the backend service, and biz becomes the business part of
            // the protocol envelope.
            JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            // A null result from HttpRequest is passed on as status 0 with no
                            // data, so listeners must check the status before reading the result.
                            if (result != null) {
                                listener.onHttpComplete(1, result);
                            } else {
                                listener.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        }catch (JSONException e) {
            // On this path the listener is not called, so callers waiting for a response get none.
            e.printStackTrace();
        }
    }

    /**
     * Same operation and service as the overload above, but orderRuleId comes from the caller
     * instead of being fixed.
     */
    public static void queryStoreOrderRuleById(Context ctx,
                                               int orderRuleId,
                                               final HttpCompleteListener listener) {

        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryStoreOrderRuleById");
            biz.put("orderRuleId", orderRuleId);
            JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                listener.onHttpComplete(1, result);
                            } else {
                                listener.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryDealerWalletIntegralByDealerId(Context ctx,
                                                           final HttpCompleteListener listener) {

        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryDealerWalletIntegralByDealerId");
            // The dealer id is read from SPUtil when the method is called, so it reflects the
            // dealer stored at that moment.
            biz.put("dealerId", SPUtil.getString(Constants.SP_DEALER_DID));
            // This query goes to the dealer.wallet.service service instead of auto.frame.base.
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.wallet.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                listener.onHttpComplete(1, result);
                            } else {
                                listener.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments come in the order listener then context, the reverse of the methods above, and the
     * optCode sent is queryHaveNewInfoForAppNew, not the method name.
     */
    public static void queryHaveNewInfoForApp(final HttpCompleteListener l, final Context ctx) {
        try{
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryHaveNewInfoForAppNew");
            biz.put("userId",SPUtil.getString(Constants.SP_LOGIN_USERID));
            // The appType value is fixed as the string "1".
            biz.put("appType", "1");
            JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                l.onHttpComplete(1, result);
                            } else {
                                l.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(9000,
                            false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryAllEffectDealerCouponInfoForApp(final HttpCompleteListener l, final Context ctx) {
        try{
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryAllEffectDealerCouponInfoForApp");
            // Coupon queries go to dealer.sale.service and are keyed by the stored dealer id.
            biz.put("dealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.sale.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                l.onHttpComplete(1, result);
                            } else {
                                l.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(9000,
                            false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryAppUpdateVersionInfo(String appPlatfor,String appType,String appVersionNum,
                                                 String appVersion,final HttpCompleteListener l, final Context ctx) {
        try{
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryAppUpdateVersionInfo");
            // The four version arguments are passed unchanged under their own key names, including
            // "appPlatfor", so renaming a key would change what the server receives.
            biz.put("appPlatfor", appPlatfor);
            biz.put("appType", appType);
            biz.put("appVersionNum", appVersionNum);
            biz.put("appVersion", appVersion);
            // The stored user id is added to the caller's version data.
            biz.put("userId",SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject reqJson = RequestUtil.RequestProtocol("auto.base.appui", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                l.onHttpComplete(1, result);
                            } else {
                                l.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(9000,
                            false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryMyDealerCouponInfoCountForApp(final HttpCompleteListener l, final Context ctx) {
        try{
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryMyDealerCouponInfoCountForApp");
            // Same service and dealer id key as the coupon list query, but with a count operation.
            biz.put("dealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.sale.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                l.onHttpComplete(1, result);
                            } else {
                                l.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(9000,
                            false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryRedPackOrderListByParam(Context ctx, int pageNo, int pageSize,
                                               final HttpCompleteListener listener) {

        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryRedPackOrderListByParam");
            // The results are ordered by send_time on the server, and redType is fixed as "1".
            biz.put("orderby", "send_time");//按发送时间排序
            biz.put("redType", "1");
            // Paging values are sent as given: pageNo 2 with pageSize 20 puts exactly 2 and 20 in
            // the body, and no range check is done here.
            biz.put("pageNo", pageNo);
            biz.put("pageSize", pageSize);
            JSONObject reqJson = RequestUtil.RequestProtocol("red.pack.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                listener.onHttpComplete(1, result);
                            } else {
                                listener.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryDealerTeamForAppByDealerId(Context ctx, final HttpCompleteListener listener) {

        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryDealerTeamForAppByDealerId");
            biz.put("dealerId", SPUtil.getString(Constants.SP_DEALER_DID));
            // The team level falls back to "1" when no team level is stored.
            biz.put("tLevel", SPUtil.getString(Constants.SP_TEAM_LEVEL, "1"));
            // Uses red.pack.service, the same service as the red pack order list above.
            JSONObject reqJson = RequestUtil.RequestProtocol("red.pack.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                listener.onHttpComplete(1, result);
                            } else {
                                listener.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
