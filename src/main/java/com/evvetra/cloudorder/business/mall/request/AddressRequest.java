/*
 * Reads, updates and creates a dealer's delivery addresses, and loads the province and city list,
 * all through one servlet URL. Each method fills a business JSON object with an operation code and
 * its fields, wraps it with RequestUtil.RequestProtocol under a service name, and sends it with
 * HttpRequest.execute. The three address methods use the dealer order service and take the user ID
 * from SPUtil, so they rely on a login having stored it first. The area lookup uses its own
 * service and sends only the code. Every reply reaches the HttpCompleteListener as 1 with the JSON
 * or 0 with null.
 */
package com.evvetra.cloudorder.business.mall.request;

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
     * 获取收货地址列表
     * @param dOrderReceiverId
     * @param dIsDefault
     * @param ctx
     * @param completeListener
     */
    public static void queryDealerReceiverAddress(String dOrderReceiverId,String dIsDefault, final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryDealerReceiverAddress");
            // The user ID is read from stored preferences at call time rather than passed in, so
            // the query always targets the user saved under SP_LOGIN_USERID.
            biz.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            biz.put("dIsDefault", dIsDefault);
            // org.json drops a key whose value is null, so passing null for dOrderReceiverId or
            // dIsDefault leaves that field out of the request instead of sending it empty.
            biz.put("dOrderReceiverId", dOrderReceiverId);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service",
                    biz);
            // Unlike the other three methods, this call passes an HttpSetting built with false;
            // the others use the overload without one.
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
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

    /**
     * 修改收货地址
     * @param dOrderReceiverId
     * @param deleteStatus
     * @param dReceiverMobile
     * @param dReceiverProvince
     * @param dReceiverName
     * @param areaId
     * @param dReceiverDistrict
     * @param dReceiverCity
     * @param dReceiverAddress
     * @param dIsDefault
     * @param ctx
     * @param completeListener
     */
    public static void updateDealerReceiverAddress(String dOrderReceiverId,String deleteStatus,String dReceiverMobile,String dReceiverProvince,
                                                   String dReceiverName,String areaId,String dReceiverDistrict,String dReceiverCity,String dReceiverAddress,String dIsDefault, final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // Every field is sent on each update, as the string given; a null argument drops its
            // key from the request instead of clearing the value.
            biz.put("optCode", "updateDealerReceiverAddress");
            biz.put("dReceiverProvince", dReceiverProvince);
            biz.put("dReceiverMobile", dReceiverMobile);
            biz.put("dReceiverDistrict", dReceiverDistrict);
            biz.put("dReceiverName",dReceiverName);
            biz.put("dReceiverAddress",dReceiverAddress);
            biz.put("dReceiverCity",dReceiverCity);
            biz.put("dIsDefault", dIsDefault);
            // dUserId again comes from stored preferences, so this method cannot update addresses
            // on behalf of any other user.
            biz.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            biz.put("dOrderReceiverId", dOrderReceiverId);
            biz.put("deleteStatus", deleteStatus);
            biz.put("areaId", areaId);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service",
                    biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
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
                    }, ctx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增收货地址
     * @param dReceiverMobile
     * @param dReceiverProvince
     * @param dReceiverCity
     * @param dReceiverName
     * @param areaId
     * @param dReceiverDistrict
     * @param dReceiverAddress
     * @param dIsDefault
     * @param ctx
     * @param completeListener
     */
    public static void insertDealerReceiverAddress(String dReceiverMobile,String dReceiverProvince,String dReceiverCity,
                                                   String dReceiverName,String areaId,String dReceiverDistrict,String dReceiverAddress,String dIsDefault,final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // Unlike the update, the insert sends no dOrderReceiverId or deleteStatus, and it adds
            // dDealerId.
            biz.put("optCode", "insertDealerReceiverAddress");
            biz.put("dReceiverProvince", dReceiverProvince);
            biz.put("dReceiverMobile", dReceiverMobile);
            biz.put("dReceiverDistrict", dReceiverDistrict);
            biz.put("dReceiverCity", dReceiverCity);
            biz.put("dReceiverName",dReceiverName);
            biz.put("dReceiverAddress",dReceiverAddress);
            biz.put("dIsDefault", dIsDefault);
            biz.put("areaId", areaId);
            biz.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            // The dealer ID comes from preferences under SP_DEALER_DID, so it must be stored as
            // well as the user ID before an address can be created.
            biz.put("dDealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service",
                    biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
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
                    }, ctx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取省、市
     * @param ctx
     * @param completeListener
     */
    public static void getProvinceCity(final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // This request carries no user or dealer fields; only the operation code goes into
            // biz.
            biz.put("optCode", "getAddressAllArea");
            // A service name different from the address methods routes this to the area lookup,
            // though it posts to the same servlet URL.
            JSONObject reqJson = RequestUtil.RequestProtocol("order.address.app",
                    biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            // As in the other methods, any non-null reply counts as status 1;
                            // whether the server reported an error inside the JSON is left to the
                            // listener.
                            if (result != null) {
                                completeListener.onHttpComplete(
                                        1, result);
                            } else {
                                completeListener.onHttpComplete(
                                        0, null);
                            }
                        }
                    }, ctx);
        } catch (JSONException e) {
            // A JSONException is only printed, and the listener is not called on that path.
            e.printStackTrace();
        }
    }
}
