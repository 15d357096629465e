/*
 * Builds and sends dealer refund queries to the business servlet, and turns refund codes into
 * Chinese display labels. Each query method puts an operation-specific payload under "optCode" and
 * wraps it with RequestUtil.RequestProtocol under the "dealer.refund.service" service. It posts
 * the result with a fixed HttpSetting(3000, false), then reports to the caller's listener: code 1
 * with the response, or 0 with null when no response arrives. The four converters are pure lookups
 * and return "未知" for any code they do not map.
 */
package com.evvetra.cloudorder.business.order.request;

import android.content.Context;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.SPUtil;

import org.json.JSONObject;

public class RefundRequest {
    /**
     * 查询经销商退货列表
     */
    public static void queryDealerRefundListApp(Context ctx, int pageNo,
                                                int pageSize, String orderId, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryDealerRefundListApp");//接口名称
            biz.put("pageNo", pageNo); // 页号
            biz.put("pageSize", pageSize); // 每页记录数
            // The user id is read from preferences, not passed in, so this query relies on login
            // having stored SP_LOGIN_USERID first.
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            biz.put("orderId", orderId);
            JSONObject reqJson = RequestUtil.RequestProtocol(
                    "dealer.refund.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject response) {
                            // A null response becomes (0, null), so callers must check the code
                            // before casting the response to JSONObject.
                            if (response != null) {
                                completeListener.onHttpComplete(1, response);
                            } else {
                                completeListener.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(3000, false));

        } catch (Exception e) {
            // An exception thrown while building the JSON or starting the request is only printed,
            // and in that case the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * 查询退货信息详情
     *
     * @param ctx
     * @param refundId
     * @param completeListener
     */
    public static void queryDealerRefundInfoApp(Context ctx, String refundId,
                                                final HttpCompleteListener completeListener) {
        try {

            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryDealerRefundInfoApp");//接口名称
            // Unlike the list query, the detail query sends no user id; the refund id alone
            // selects the record.
            biz.put("refundId", refundId);
            JSONObject reqJson = RequestUtil.RequestProtocol(
                    "dealer.refund.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject response) {
                            if (response != null) {
                                completeListener.onHttpComplete(1, response);
                            } else {
                                completeListener.onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(3000, false));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退货退款状态
    public static String refundStatusToString(int refundStatus) {
        String temp = "未知";
        // Only the seven exact codes 10 to 70 in steps of ten are mapped: 40 gives "已收到退货", while
        // 45 or 0 falls through and returns "未知".
        if (refundStatus == 10)
            temp = "待审核";
        else if (refundStatus == 20)
            temp = "审核通过";
        else if (refundStatus == 30)
            temp = "审核不通过";
        else if (refundStatus == 40)
            temp = "已收到退货";
        else if (refundStatus == 50)
            temp = "退款";
        else if (refundStatus == 60)
            temp = "已完成";
        else if (refundStatus == 70)
            temp = "已关闭";
        return temp;
    }

    //退货配送方式
    public static String shipToString(int ship) {
        String temp = "未知";
        // The codes here do not line up with reShipToString: 3 means third-party logistics here
        // but "无需退货" there, so callers must pick the converter that matches the field.
        if (1 == ship)
            temp = "集团配送";
        else if (2 == ship)
            temp = "网点配送";
        else if (3 == ship)
            temp = "第三方物流";
        return temp;
    }

    //退货退款类型
    public static String refundTypeToString(int refundType) {
        // Code 2 gives the same "退款" label as refund status 50, so the label alone does not tell
        // the two fields apart.
        String temp = "未知";
        if (1 == refundType)
            temp = "退货";
        else if (2 == refundType)
            temp = "退款";
        else if (3 == refundType)
            temp = "退货退款";
        return temp;
    }

    //重新发货方式
    public static String reShipToString(int ship) {
        // Only 1, 2 and 3 are mapped; any other value, including 0, returns "未知".
        String temp = "未知";
        if (1 == ship)
            temp = "上门取货";
        else if (2 == ship)
            temp = "第三方物流";
        else if (3 == ship)
            temp = "无需退货";
        return temp;
    }


}
