/*
 * Builds and sends the app's order, payment, customer-list, agreement and after-sales requests,
 * and maps order status codes to display text. Each request method fills a JSONObject with an
 * "optCode" and its parameters, often adding dealer id, login user id or user name read from
 * SPUtil at call time. It then wraps that body with a service name through
 * RequestUtil.RequestProtocol and posts it with HttpRequest.execute to one fixed servlet endpoint.
 * Results come back only through the caller's HttpCompleteListener: code 1 with the response when
 * one arrives, code 0 with null otherwise. The class holds no state of its own, so methods can be
 * called in any order.
 */
package com.evvetra.cloudorder.business.order.request;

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

/**
 * Every member is static and only the SPUtil values and arguments shape a request, so two calls
 * made with the same stored session values and arguments send identical bodies.
 */
public class OrderRequset {
    /**
     * 查询二网用户列表
     */
    public static void queryNetWorkUserList(Context context, int pageNo,int pageSize, final HttpCompleteListener completeListener) {
        // Reads the dealer id from SPUtil when the call is made, so it must already have been
        // stored. pageNo and pageSize go out as JSON numbers. Unlike most methods below, this one
        // catches Exception rather than only JSONException, so any exception thrown while the body
        // is built or the request is started is caught here.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "queryNetWorkUserList");
            businessBody.put("pageNo",pageNo);
            businessBody.put("pageSize",pageSize);
            businessBody.put("dId", SPUtil.getString(Constants.SP_DEALER_DID));//经销商ID
            JSONObject content = RequestUtil.RequestProtocol("dealer.frame.dealer", businessBody);
            // Passes HttpSetting(3000,false), the same setting the next three methods use. Methods
            // further down pass other HttpSetting values or none.
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    // The int code is the only success signal callers get. On code 0 the second
                    // argument is null, so a listener has to check the code before it reads the
                    // response.
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context,new HttpSetting(3000,false));
        } catch (Exception e) {
            // The exception is only printed. completeListener is never called on this path, so a
            // caller that waits for a callback to clear a loading state gets none.
            e.printStackTrace();
        }

    }
    /**
     *查询一网用户列表
     */
    public static void queryDealerUserList(Context context, int pageNo,int pageSize, final HttpCompleteListener completeListener) {
        // Sends the same fields as queryNetWorkUserList, paging plus the stored dId, to the same
        // service. Only the optCode tells the server which user list is wanted.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "queryDealerUserList");
            businessBody.put("pageNo",pageNo);
            businessBody.put("pageSize",pageSize);
            businessBody.put("dId", SPUtil.getString(Constants.SP_DEALER_DID));//经销商Id
            JSONObject content = RequestUtil.RequestProtocol("dealer.frame.dealer", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context,new HttpSetting(3000,false));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *查询订单个数
     */
    public static void queryDealerOrderSum(Context context,final HttpCompleteListener completeListener) {
        // Sends no paging fields, only the stored dId, to "dealer.frame.dealer". Compare
        // queryDealerOrderCountByUserId, which keys on the login user id under
        // "dealer.order.service".
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "queryDealerOrderSum");
            businessBody.put("dId",SPUtil.getString(Constants.SP_DEALER_DID));
            JSONObject content = RequestUtil.RequestProtocol("dealer.frame.dealer", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context,new HttpSetting(3000,false));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     *根据二网人员id查询分配列表
     * currentPage 当前页数 pagesize 每页显示条数
     */
    public static void getAistributeListByNetWorkUserId(Context context,int currentPage,int pagesize,String type,String userId,String userType, final HttpCompleteListener completeListener) {
        // Unlike the other list queries, userId and userType come from the caller, not from
        // SPUtil. If any of the type, userId or userType strings is null, JSONObject.put drops
        // that key from the body instead of storing a null value.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "queryTradeDistributeList");
            // The caller's currentPage and pagesize go out under the keys pageNo and pageSize used
            // by the other paged requests.
            businessBody.put("pageNo",currentPage);
            businessBody.put("pageSize",pagesize);
            businessBody.put("type", type);
            businessBody.put("userId", userId);
            businessBody.put("userType", userType);
            JSONObject content = RequestUtil.RequestProtocol("dealer.frame.dealer", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context,new HttpSetting(3000,false));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *订单支付---阿里支付预处理
     */
    public static void aliPayPrepare(String dOrderId,Context context, final HttpCompleteListener
            completeListener) {
        // Prepares a payment for one order under the "dealer.pay.service" service. The user id is
        // taken from the stored login, so it must already have been saved by the time this runs.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "alipayAppPrepare");
            businessBody.put("dOrderId", dOrderId);
            businessBody.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject content = RequestUtil.RequestProtocol("dealer.pay.service",
                    businessBody);
            // Uses the execute overload with no HttpSetting argument. queryBaseAgreementByNoPage
            // and queryFaultOrderCount do the same, so all three run with whatever HttpRequest
            // applies when no setting is given.
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context);
        } catch (JSONException e) {
            // Only a JSONException from building the body is caught here. Other exceptions reach
            // the caller, and in both cases completeListener is not called.
            e.printStackTrace();
        }
    }
    /**
     * 查询订单列表
     */
    public static void queryAllDealerOrderForApp(int currentPage,int pagesize,String orderStatus,Context context, final HttpCompleteListener
            completeListener) {
        // orderStatus is sent as a String under "status". statusToInt at the end of this class
        // turns the ints 1 to 5 into strings such as "ORDER_WAITPAY" that fit this parameter.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "queryAllDealerOrderForApp");
            businessBody.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            businessBody.put("pageNo", currentPage);
            businessBody.put("pageSize", pagesize);
            businessBody.put("status", orderStatus);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            // The only request here that passes HttpSetting(true). The order updates, deletes and
            // detail queries below pass HttpSetting(false).
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context,new HttpSetting(true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改订单的状态
     * @param dOrderId 订单id
     * @param dOrderStatus 订单状态
     */
    public static void updateDealerOrderStatus(String dOrderId,String dOrderStatus,Context context,final HttpCompleteListener
            completeListener) {
        // The new status travels as a String under "dOrderStatus", along with the stored login
        // user id, so the server gets both the order and the acting user.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "updateDealerOrderStatus");
            businessBody.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            businessBody.put("dOrderId", dOrderId);
            businessBody.put("dOrderStatus",dOrderStatus);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service",
                    businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context,new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除订单
     */
    public static void deleteDleaerOrder(String dOrderId,Context context,final HttpCompleteListener
            completeListener) {
        // Sends only the order id. No user or dealer id is read from SPUtil, so the request does
        // not depend on any stored session values.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "deleteDleaerOrder");
            businessBody.put("dOrderId",dOrderId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service",
                    businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 查询订单详情
     */
    public static void queryOrderByOrderId(String dOrderId, Context context, final HttpCompleteListener
            completeListener) {
        // The optCode sent is "queryDealerOrderDetail", not the method's name. Go by that string
        // when matching server logs.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "queryDealerOrderDetail");
            businessBody.put("dOrderId",dOrderId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service",
                    businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询一网订单规则
     *查询的参数固定为19
     */
    public static void queryStoreOrderRuleById(Context context,final HttpCompleteListener completeListener) {
        // Takes no request arguments. The rule id is fixed as the int 19 and is sent to the
        // "auto.frame.base" service, not the order service.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode", "queryStoreOrderRuleById");
            businessBody.put("orderRuleId",19);
            JSONObject content = RequestUtil.RequestProtocol("auto.frame.base",
                    businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 提交普通二网订单
     */
    public static void insertDealerOrder(String dPayType,String dReceiverTime, String dReceiverRemark, String invoiceId, String receiverId, JSONArray goodsInfoArray, String couponArray,Context context,final HttpCompleteListener completeListener) {
        // The user id, dealer id and user name are read from SPUtil at call time. goodsInfoArray
        // is put into the body as it is, with no filtering, unlike insertDealerOrderImmediately.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","insertDealerOrder");
            businessBody.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            businessBody.put("dDealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            businessBody.put("dUserName",SPUtil.getString(Constants.SP_LOGIN_USERNAME));
            businessBody.put("dReceiverTime",dReceiverTime);
            businessBody.put("dReceiverRemark",dReceiverRemark);
            businessBody.put("invoiceId",invoiceId);
            businessBody.put("receiverId",receiverId);
            businessBody.put("dPayType",dPayType);
            businessBody.put("goodsInfoArray",goodsInfoArray);
            // couponArray is a String, so it is stored as a JSON string value, not as a nested
            // array.
            businessBody.put("couponArray",couponArray);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交立即下单订单，传全部的产品
     */
    public static void insertDealerOrderImmediately(String dPayType,String dReceiverTime, String dReceiverRemark, String invoiceId, String receiverId, JSONArray goodsInfoArray, String couponArray,Context context,final HttpCompleteListener completeListener) {
        // Sends the same header fields as insertDealerOrder, but filters the goods list and sends
        // it under a different key. goodsInfoArray must not be null: a null array throws
        // NullPointerException at length(), and the JSONException catch below does not handle it.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","insertDealerOrderImmediately");
            businessBody.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            businessBody.put("dDealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            businessBody.put("dUserName",SPUtil.getString(Constants.SP_LOGIN_USERNAME));
            businessBody.put("dReceiverTime",dReceiverTime);
            businessBody.put("dReceiverRemark",dReceiverRemark);
            businessBody.put("invoiceId",invoiceId);
            businessBody.put("receiverId",receiverId);
            businessBody.put("dPayType",dPayType);
            businessBody.put("couponArray",couponArray);
            // Keeps only entries whose goodsCount is above zero. optInt gives 0 when the key is
            // missing or cannot be read as a number. For example, entries with counts 2, 0 and
            // none give a goodsSkuArray holding just the first entry.
            JSONArray goodsSkuArray = new JSONArray();
            for (int i = 0; i < goodsInfoArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object. The catch
                // below then only prints it, and no request is sent.
                JSONObject goodsObj = goodsInfoArray.getJSONObject(i);
                if(goodsObj.optInt("goodsCount")>0){
                    goodsSkuArray.put(goodsObj);
                }
            }
            // The filtered list is sent only as "goodsSkuArray". No "goodsInfoArray" key is put,
            // so the server sees just the entries with a positive count.
            businessBody.put("goodsSkuArray",goodsSkuArray);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 关闭或者取消订单
     */
    public static void closeDealerOrderByOrderId(String type,String orderId,Context context,final HttpCompleteListener completeListener) {
        // Closing and cancelling share one optCode. Only the caller's type value tells the server
        // which to do, and a null type drops the key from the body.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","closeDealerOrderByOrderId");
            businessBody.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            businessBody.put("type",type);
            businessBody.put("dOrderId",orderId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新发送短信验证码
     *orderId 订单编号
     */
    public static void  sendRemitSmsCodeAgain(String orderId,Context context,final HttpCompleteListener completeListener) {
        // Sends the stored login user id with the order id, so the server can tie the repeated
        // code request to the current user.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","sendRemitSmsCodeAgain");
            businessBody.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            businessBody.put("dOrderId",orderId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询订单的个数
     */
    public static void queryDealerOrderCountByUserId(Context context,final HttpCompleteListener completeListener) {
        // Counts orders by the stored login user id alone, sent as "dUserId". queryDealerOrderSum
        // instead sends the stored dealer dId.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","queryDealerOrderCountByUserId");
            businessBody.put("dUserId",SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据订单id,查询订单明细
     */
    public static void queryDealerOrderGoodsStatus(Context context, String orderId, final HttpCompleteListener completeListener) {
        // Looks up goods lines for one order. The id travels as "dOrderId", the same key the order
        // detail and package queries use.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","queryDealerOrderGoodsStatus");
            businessBody.put("dOrderId",orderId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据订单id,查询订单包裹列表
     */
    public static void queryDealerOrderDeliveryStatistics(Context context, String orderId, final HttpCompleteListener completeListener) {
        // Sends the same single key as queryDealerOrderGoodsStatus. Only the optCode selects the
        // package list instead of the goods lines.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","queryDealerOrderDeliveryStatistics");
            businessBody.put("dOrderId",orderId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据订单id,查询出库记录
     */
    public static void outAndSendRecord(Context context, String orderId, final HttpCompleteListener completeListener) {
        // Unlike its neighbours, this request puts the order id under "orderId", not "dOrderId".
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","outAndSendRecord");
            // Page number and size are sent as strings, not ints. Asking for page "1" with size
            // "9999" fetches up to 9999 records in one response, so the caller gets no paging.
            businessBody.put("pageNo","1");
            businessBody.put("pageSize","9999");
            businessBody.put("orderId",orderId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询订单包裹详细
     */
    public static void queryDealerOrderDeliveryDetailInfo(Context context, String deliveryId, final HttpCompleteListener completeListener) {
        // Keyed by a package's deliveryId, not an order id. That id comes from the caller, for
        // example from an entry in the package list that queryDealerOrderDeliveryStatistics
        // returns.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","queryDealerOrderDeliveryDetailInfo");
            businessBody.put("deliveryId",deliveryId);
            JSONObject content = RequestUtil.RequestProtocol("dealer.order.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 查询商户类客户数量
     */
    public static void queryDistributeTotalNumByCategory(Context context,final HttpCompleteListener completeListener) {
        // Sends dealer id, user id and user type, all read from SPUtil, to
        // "distribute.frame.service".
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","queryDistributeTotalNumByCategory");
            businessBody.put("dealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            businessBody.put("userId",SPUtil.getString(Constants.SP_LOGIN_USERID));
            // The stored user type goes out as an int. The second argument 0 is what SPUtil.getInt
            // is given as the default. queryFaultOrderCount, by contrast, always sends the string
            // "1".
            businessBody.put("userType",SPUtil.getInt(Constants.SP_USER_TYPE,0));
            JSONObject content = RequestUtil.RequestProtocol("distribute.frame.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询二网客户列表(新版)
     */

    public static void distributeJumpStatusNewVersion(Context context,String dId,final HttpCompleteListener completeListener) {
        // dealerId is read from SPUtil, while dId comes from the caller, so both travel in one
        // body. The request goes to "message.dealer.service" even though its optCode concerns
        // customer lists.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","distributeJumpStatusNewVersion");
            businessBody.put("dealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            businessBody.put("userId",SPUtil.getString(Constants.SP_LOGIN_USERID));
            // userType is worked out from two stored values. Top flag "1" with type 1 gives 1. Any
            // other flag with type 1 gives 2. Type 3 gives 3. Any other stored type adds no
            // userType key at all; for example, type 2 sends the body without it.
            if("1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))&&SPUtil.getInt(Constants.SP_USER_TYPE,0)==1){
                businessBody.put("userType",1);
            }else if(!"1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))&&SPUtil.getInt(Constants.SP_USER_TYPE,0)==1){
                businessBody.put("userType",2);
            }else if(SPUtil.getInt(Constants.SP_USER_TYPE,0)==3){
                businessBody.put("userType",3);
            }
            businessBody.put("dId",dId);
            JSONObject content = RequestUtil.RequestProtocol("message.dealer.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 查询商户协议
     */
    public static void queryBaseAgreementByNoPage(Context context,int type, final HttpCompleteListener completeListener) {
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","queryBaseAgreementByNoPage");
            // Only type 2 selects "MerchantsSignedAgreement". Every other int, such as 0, 1 or 3,
            // falls to "MerchantSettledAgreement". The key name "aModuels" must match exactly what
            // the server reads.
            if(type==2){
                businessBody.put("aModuels","MerchantsSignedAgreement");
            }else{
                businessBody.put("aModuels","MerchantSettledAgreement");
            }
            JSONObject content = RequestUtil.RequestProtocol("auto.frame.base", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *查询售后订单数量
     */
    public static void queryFaultOrderCount(Context context,final HttpCompleteListener completeListener) {
        // Sends the stored dealer id and user id with a fixed user type to
        // "dealerorder.faultOrder.service". It uses the execute overload with no HttpSetting.
        try {
            JSONObject businessBody = new JSONObject();
            businessBody.put("optCode","queryFaultOrderCountByParentForApp");
            businessBody.put("dDealerId",SPUtil.getString(Constants.SP_DEALER_DID));
            businessBody.put("userId",SPUtil.getString(Constants.SP_LOGIN_USERID));
            // userType is the constant string "1" here, not the stored SP_USER_TYPE, so every
            // caller is reported with the same type whatever the stored value is.
            businessBody.put("userType","1");
            JSONObject content = RequestUtil.RequestProtocol("dealerorder.faultOrder.service", businessBody);
            HttpRequest.execute(content, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest
                    .RequestListener() {
                @Override
                public void onComplete(JSONObject response) {
                    if (response != null) {
                        completeListener.onHttpComplete(1, response);
                    } else {
                        completeListener.onHttpComplete(0, null);
                    }
                }
            },context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * 把订单的号转成string
     */
    public static String changeStatusToString(int orderStatus){
        // Checks the codes in order and returns the first match. 20, 30 and 50 all give the same
        // label, so 30 gives "待出库". Any code not listed, such as 60 or 0, gives an empty string,
        // not an exception.
        return  orderStatus == 1 ? "已关闭":
                orderStatus == 10 ? "待付款" :
                        (orderStatus == 20 || orderStatus == 30 || orderStatus == 50) ? "待出库" :
                                orderStatus == 40?"待发货":
                                        orderStatus == 70 ? "待收货" :
                                                orderStatus == 80 ? "已完成" :
                                                        orderStatus == 2 ? "已挂起" : ""
                ;
    }

    /**
     * 把传进来的状态码转换成接口所要的String
     */
    public static String statusToInt(int status) {
        // Despite its name, it returns String codes for order-list filters. 1 gives "ORDER_ALL"
        // and 3 gives "ORDER_SHIP". Anything outside 1 to 5, such as 0 or 6, gives an empty
        // string, which queryAllDealerOrderForApp would then send as "status".
        return  status == 1 ? "ORDER_ALL" :
                status == 2 ? "ORDER_WAITPAY" :
                        status == 3 ? "ORDER_SHIP" :
                                status == 4 ?  "ORDER_RECEIVE" :
                                        status == 5 ?  "ORDER_DONE" : ""
                ;
    }
}
