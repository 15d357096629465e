/*
 * Sends cart and order requests to the server, one static method per operation. Each method builds
 * a "biz" JSON object holding an optCode and its arguments, usually with the logged-in user id
 * from SPUtil. RequestUtil.RequestProtocol wraps that object with a service name, either
 * dealer.goodsCart.service or dealer.order.service, and HttpRequest.execute posts it to the same
 * servlet. Every callback follows one rule: a non-null result reaches the listener as (1, result)
 * and a null one as (0, null). A JSONException while the request is being built is only printed,
 * so the listener is never called in that case. deleteGoodsSkuCart also broadcasts a cart-number
 * change on success.
 */
package com.evvetra.cloudorder.business.order.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
 * 购物车操作请求接口
 *
 */
public class CartRequest {
    //商城查询购物车
    public static void queryGoodsCartListByUserId(final Context ctx,
                                                  final HttpCompleteListener completeListener) {
        // Everything that can throw JSONException is inside this try; if one is thrown, no request
        // is sent and completeListener hears nothing.
        try {
            JSONObject biz = new JSONObject();
            // optCode tells the wrapped service which operation to run; the service name passed to
            // RequestProtocol selects the service itself.
            biz.put("optCode", "queryGoodsCartListByUserId");
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.goodsCart.service", biz);
            // Unlike every other method here, this call passes no HttpSetting, so it goes through
            // the shorter execute overload.
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    // The listener gets the whole response object. It learns nothing about
                    // returnCode, so callers must check returnCode themselves (as
                    // StaffOrderMainFragment does).
                    if (result != null) {
                        completeListener.onHttpComplete(1, result);
                    } else {
                        completeListener
                                .onHttpComplete(0, null);
                    }
                }

            }, ctx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询购物车数量
     */
    public static void  getCartCount(final Context ctx,
                                     final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // Same cart service as the list query with a different optCode. From this method on,
            // each call passes new HttpSetting(false) to execute.
            biz.put("optCode", "queryGoodsCartCountByUserId");
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.goodsCart.service",biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                completeListener.onHttpComplete(1, result);
                            } else {
                                completeListener
                                        .onHttpComplete(0, null);
                            }
                        }

                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //修改购物车中商品数量
    public static void updateGoodsSkuCart(JSONArray goodsInfoArray, final String type, final Context ctx,
                                          final HttpCompleteListener completeListener) {
        // goodsInfoArray and type are put into the request as given, with no checks here, so their
        // format is whatever the server expects for updateGoodsSkuCart.
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "updateGoodsSkuCart");
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            // JSONObject.put drops the key when the value is null, so a null array sends a request
            // without goodsInfoArray rather than failing.
            biz.put("goodsInfoArray", goodsInfoArray);
            biz.put("type", type);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.goodsCart.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                completeListener.onHttpComplete(1, result);
                            } else {
                                completeListener
                                        .onHttpComplete(0, null);
                            }
                        }

                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除购物车商品
    public static void  deleteGoodsSkuCart(JSONArray goodsSku, final Context ctx,
                                           final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "deleteGoodsSkuCart");
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            // The items to delete travel under the key goodsSku.
            biz.put("goodsSku", goodsSku);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.goodsCart.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                // The cart-number broadcast goes out only when returnCode is 1.
                                // The listener is still called with 1 for any non-null result, so
                                // a failed deletion reaches it as what 1 with the server's
                                // returnCode.
                                if (result.optInt("returnCode") == 1) {
                                    ((Activity) ctx)
                                            .sendBroadcast(new Intent(
                                                    "com.evvetra.business.mall.cartnum"));
                                }
                                completeListener.onHttpComplete(1, result);
                            } else {
                                completeListener
                                        .onHttpComplete(0, null);
                            }
                        }

                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///商城购物车统计价格
    public static void  statisticsGoodsPrice(JSONArray array, final Context ctx,
                                             final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // The server operation is calcGoodsPrice even though the method is named
            // statisticsGoodsPrice; the SKU array travels under goodsSkus.
            biz.put("optCode", "calcGoodsPrice");
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            biz.put("goodsSkus", array);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.goodsCart.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {
                                completeListener.onHttpComplete(1, result);
                            } else {
                                completeListener
                                        .onHttpComplete(0, null);
                            }
                        }

                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    //商城查询购物车
    public static void  queryGoodsCartListByUserIdForGoodsSku(
            JSONArray array, final Context ctx,
            final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // Differs from queryGoodsCartListByUserId by sending the given SKU array and the
            // stored dealer id along with the user id.
            biz.put("optCode", "queryGoodsCartListByUserIdForGoodsSku");
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            biz.put("dealerId", SPUtil.getString(Constants.SP_DEALER_DID));
            biz.put("goodsSkus", array);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.goodsCart.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {

                                completeListener.onHttpComplete(1, result);
                            } else {
                                completeListener
                                        .onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    //立即下单
    public static void insertDealerOrderNow(JSONArray array, final Context ctx,
                                            final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "insertDealerOrderNow");
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            // Both the user id and the dealer id come from stored preferences, so the caller
            // passes only the goods.
            biz.put("dealerId", SPUtil.getString(Constants.SP_DEALER_DID));
            //型号下数量不为0的商品
            JSONArray temp = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object; that aborts
                // the whole order before anything is sent.
                JSONObject object3 = array.getJSONObject(i);
                if (object3.optInt("goodsCount") > 0) {
                    temp.put(object3);
                }
            }
            // The filtered array is sent even if it is empty, for example when every count was 0.
            biz.put("goodsSkuArray", temp);
            // The order operations from here on use dealer.order.service instead of the cart
            // service.
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    if (result != null) {
                        completeListener.onHttpComplete(1, result);
                    } else {
                        completeListener
                                .onHttpComplete(0, null);
                    }
                }

            }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //再来一单
    public static void  insertDealerOrderAgain(String dOrderId, final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "insertDealerOrderAgain");
            // This request carries only the earlier order's id, with no user or dealer id.
            biz.put("dOrderId", dOrderId);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    if (result != null) {
                        completeListener.onHttpComplete(1, result);
                    } else {
                        completeListener
                                .onHttpComplete(0, null);
                    }
                }

            }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //订单添加发票信息
    public static void  insertDealerOrderInvoice(String dInvoiceKind, String dInvoiceInfo,
                                                 String dInvoiceBank, String dInvoiceBankNum,
                                                 String dInvoiceCompany, String dInvoiceCompanyAddress,
                                                 String dInvoiceNo, final Context ctx,
                                                 final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "insertDealerOrderInvoice");
            // Insert and list send the user under dUserId, while updateDealerOrderInvoice sends it
            // under userId.
            biz.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            // Each invoice field is passed through unchanged; because put drops null values, a
            // null argument leaves that key out of the request.
            biz.put("dInvoiceKind", dInvoiceKind);
            biz.put("dInvoiceInfo", dInvoiceInfo);
            biz.put("dInvoiceBank", dInvoiceBank);
            biz.put("dInvoiceBankNum", dInvoiceBankNum);
            biz.put("dInvoiceCompany", dInvoiceCompany);
            biz.put("dInvoiceCompanyAddress", dInvoiceCompanyAddress);
            biz.put("dInvoiceNo", dInvoiceNo);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {

                                completeListener.onHttpComplete(1, result);
                            } else {
                                completeListener
                                        .onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    //修改发票
    public static void  updateDealerOrderInvoice(String dInvoiceKind, String dInvoiceInfo,
                                                 String dInvoiceBank, String dInvoiceBankNum,
                                                 String dInvoiceCompany,
                                                 String dInvoiceCompanyAddress, String dInvoiceNo,
                                                 final Context ctx,
                                                 final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            // There is no invoice id among this method's parameters, so the request holds only the
            // user id and the seven invoice fields.
            biz.put("optCode", "updateDealerOrderInvoice");
            // The key is userId here, not the dUserId used by the insert and list calls.
            biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            biz.put("dInvoiceKind", dInvoiceKind);
            biz.put("dInvoiceInfo", dInvoiceInfo);
            biz.put("dInvoiceBank", dInvoiceBank);
            biz.put("dInvoiceBankNum", dInvoiceBankNum);
            biz.put("dInvoiceCompany", dInvoiceCompany);
            biz.put("dInvoiceCompanyAddress", dInvoiceCompanyAddress);
            biz.put("dInvoiceNo", dInvoiceNo);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            if (result != null) {

                                completeListener.onHttpComplete(1, result);
                            } else {
                                completeListener
                                        .onHttpComplete(0, null);
                            }
                        }
                    }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    //查询发票列表
    public static void queryDealerOrderInvoiceList(String dOrderInvoiceId,
                                                   String dInvoiceKind, String dInvoiceTime,
                                                   final Context ctx, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryDealerOrderInvoiceList");
            biz.put("dUserId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            // The invoice id, kind and time are sent as given; any of them that is null is left
            // out of the request.
            biz.put("dOrderInvoiceId", dOrderInvoiceId);
            biz.put("dInvoiceKind", dInvoiceKind);
            biz.put("dInvoiceTime", dInvoiceTime);
            JSONObject reqJson = RequestUtil.RequestProtocol("dealer.order.service", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    if (result != null) {
                        completeListener.onHttpComplete(1, result);
                    } else {
                        completeListener
                                .onHttpComplete(0, null);
                    }
                }

            }, ctx, new HttpSetting(false));
        } catch (JSONException e) {
            // As in every method here, a JSONException is only printed and completeListener is not
            // called.
            e.printStackTrace();
        }
    }

}
