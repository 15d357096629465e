/*
 * Builds address and area requests and sends them through HttpRequest, each as a static method
 * with no shared state. Every method fills a JSONObject with an optCode and its own fields, wraps
 * it with RequestUtil.RequestProtocol under a service name, and posts it to the same servlet. The
 * anonymous RequestListener turns the result into a status for the caller's HttpCompleteListener:
 * 1 with the JSON when an object arrives, 0 with null otherwise. If building the JSON throws
 * JSONException, the stack trace is printed and the listener is never called.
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

public class AddressRequest {

    /**
     * Asks for the parent chain of an area. areaId goes out as given, and because Android's
     * JSONObject.put removes a key whose value is null, a null areaId sends no areaId field at
     * all.
     */
    public static void getAreaByDareaId(String areaId, final Context ctx,
                                        final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("areaId", areaId);
            biz.put("optCode", "queryAreaParentByAreaId");

            JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);

            // HttpRequest.execute receives ctx and this listener. The listener only forwards to
            // completeListener, which must be non-null or the callback throws.
            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject json) {
                            // Only a null JSON counts as failure here. A response object that
                            // carries a server-side error still reaches the listener with status
                            // 1, so callers must inspect its contents.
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
     * Saves one address. Parameter names differ from the wire keys, so phone goes out as
     * telephone, zipcode as zip and areaIds as area_id.
     */
    public static void updateUserAddress(String addressid, String area_info, String mobile,
                                         String phone, String trueName, String zipcode, String areaIds,
                                         final Context ctx, final HttpCompleteListener completeListener) {

        try {
            JSONObject bizobj = new JSONObject();

            bizobj.put("optCode", "saveAddress");
            bizobj.put("address_id", addressid);
            bizobj.put("area_id", areaIds);
            bizobj.put("area_info", area_info);
            bizobj.put("mobile", mobile);
            bizobj.put("telephone", phone);
            bizobj.put("trueName", trueName);
            bizobj.put("zip", zipcode);
            // userId comes from SPUtil under the login user id key, not from a parameter, so the
            // saved address always belongs to whatever id is stored there.
            bizobj.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject reqJson = RequestUtil.RequestProtocol("order.address.app", bizobj);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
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
     * Fetches the area tree with no filter, sending only optCode. Unlike getAreaByDareaId, it
     * passes an HttpSetting built with false to HttpRequest.execute.
     */
    public static void getProvinceCity(final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryAreaTreeByAparentId");

            JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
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
     * Has the same shape as getProvinceCity, including the HttpSetting argument, but uses a
     * different optCode, so the two differ only in what the server returns.
     */
    public static void getAllAddress(final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryAreaInfoForApp");

            JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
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
     * Marks the address with the given id as the default for the stored user id; the request sends
     * both id and userId under order.address.app.
     */
    public static void setAddressDefault(String id, final Context ctx,
                                         final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "setDefaultAddress");
            biz.put("id", id);
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject reqJson = RequestUtil.RequestProtocol("order.address.app", biz);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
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
     * Loads one address by id. Unlike the save and default calls, it sends no userId, so the
     * lookup is by id alone.
     */
    public static void getAddressinfo(String id, final Context ctx,
                                         final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();

            biz.put("optCode", "selectByPrimaryKey");
            biz.put("id", id);
            JSONObject reqJson = RequestUtil.RequestProtocol("order.address.app", biz);

            HttpRequest.execute(reqJson, "http://203.0.113.28:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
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
