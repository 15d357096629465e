/*
 * Pays for an order through Alipay in three asynchronous steps. OrderRequset.aliPayPrepare fetches
 * the order's payment string, AlipayHelper.checkAlipay runs, and AlipayHelper.payByAlipay launches
 * the payment and returns a result string parsed by PayResult. A progress dialog is shown before
 * the fetch and before payment and dismissed once an outcome is known. The caller's listener gets
 * true only for status 9000; failures reach it directly or through a dialog from showOrderDialog,
 * and status 6001 never calls it.
 */
package com.evvetra.cloudorder.business.mall.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.business.mall.pay.alipay.AlipayHelper;
import com.evvetra.cloudorder.business.mall.pay.alipay.PayResult;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

/**
 * 支付宝支付工具类
 */
public class DoAlipay {
	/**
	 * 订单支付结果回调函数接口
	 */
	public static interface OnPayCompleteResyltListener {
		/**
		 * 设置结果返回
		 * @param result 支付结果
		 */
		public void OnResult(boolean result);
	}
			
	/**
	 * 项目自己封装的支付宝支付函数
	 * @param orderId 订单ID
	 * @param act 当前Activity
	 * @param payCompleteResyltListener 支付结果回调
	 */
	public void doAlipay(final String orderId,final Activity act,final OnPayCompleteResyltListener payCompleteResyltListener) {
		
		// Dismissed on both error branches below; on success payAlipay shows its own progress
		// dialog.
		ProgressDialog.showProgressDialog(act, "获取支付宝信息...");
		//去后台获取支付宝支付信息
		OrderRequset.aliPayPrepare(orderId, act, new HttpCompleteListener() {

			@Override
			public void onHttpComplete(int mark, Object obj) {
				// Only mark 1 is read as a response; any other mark shows the fetch-failure
				// dialog.
				if (mark == 1) {
					//获取到当前订单的支付宝支付信息
					JSONObject jbAlipay = (JSONObject) obj;
					//获取后台返回码
					int returnCode = jbAlipay.optInt("returnCode");
					//如果为1成功
					if (returnCode == 1) {
						//开始支付宝支付订单的参数信息
						String alipaySign = jbAlipay.optString("data");
						// The data field is handed unchanged to payByAlipay as the order content.
						payAlipay(orderId, alipaySign, act, payCompleteResyltListener);
					} else {
						ProgressDialog.dismissProgressDialog(act);
						//显示错误提示框
						showOrderDialog(jbAlipay.optString("rmk"),false, act, payCompleteResyltListener);
					}
				} else {
					ProgressDialog.dismissProgressDialog(act);
					//显示错误提示框
					showOrderDialog("支付宝信息获取失败",false, act, payCompleteResyltListener);
				}
			}
		});
	}
	
	/**
	 * 支付宝手机支付
	 * @param orderId 订单ID
	 * @param orderContent 支付宝需要的支付参数
	 * @param act 当前Activity
	 * @param payCompleteResyltListener 支付结果回调
	 */
	private void payAlipay(final String orderId,final String orderContent, final Activity act,final OnPayCompleteResyltListener payCompleteResyltListener) {
		ProgressDialog.showProgressDialog(act, "跳转支付宝中...");
		//检查支付宝账号
		AlipayHelper.checkAlipay(act, new AlipayHelper.onAlipayChecklistener(){

			@Override
			public void checkAccount(boolean result) {
				//不依赖账号检查结果，始终发起支付
				if(true){
					//去支付宝支付,开始支付
					AlipayHelper.payByAlipay(orderContent, act, new AlipayHelper.onAlipayPaylistener() {
						@Override
						public void payResult(String result) {
							// Dismissed before any branch, so the 6001 case, which does nothing
							// else, still closes the dialog.
							ProgressDialog.dismissProgressDialog(act);
							//支付结果为空，显示错误提示框
							if(result == null){
								showOrderDialog("支付出错,请到“个人中心”查看订单",false, act, payCompleteResyltListener);
							}else{
								try {
									//获取支付宝的支付信息返回
									PayResult payResult = new PayResult(result);
									String resultStatus = payResult.getResultStatus();
									//获取返回码
									// 判断resultStatus 为“9000”则代表支付成功
							        if (TextUtils.equals(resultStatus, "9000")) {
										// Both order-refresh broadcasts go out before the listener
										// is told, on success and on reported failure alike.
										act.sendBroadcast(new Intent("com.evvetra.business.orders.refresh"));//刷新订单信息
										act.sendBroadcast(new Intent("com.evvetra.business.orderList.refresh"));//刷新订单信息
							        	//通知支付成功
							        	payCompleteResyltListener.OnResult(true);
							        } else {
							        	// Status 8000 goes to a dialog, and 6001 ends here without
							        	// calling the listener. Every other status is reported as
							        	// false.
							        	if (TextUtils.equals(resultStatus, "8000")) {
											//修改为支付结果确认中
											showOrderDialog("支付结果确认中",false, act, payCompleteResyltListener);
										} else if (TextUtils.equals(resultStatus, "6001")) {
											//6001不做处理
										} else {
											act.sendBroadcast(new Intent("com.evvetra.business.orders.refresh"));//刷新订单信息
											act.sendBroadcast(new Intent("com.evvetra.business.orderList.refresh"));//刷新订单信息
											payCompleteResyltListener.OnResult(false);
										}
							        }
								}catch (Exception e) {
									// Any exception while parsing or branching is handled like a
									// failed payment: both broadcasts, then false.
									e.printStackTrace();
									act.sendBroadcast(new Intent("com.evvetra.business.orders.refresh"));//刷新订单信息
									act.sendBroadcast(new Intent("com.evvetra.business.orderList.refresh"));//刷新订单信息
									payCompleteResyltListener.OnResult(false);
								}
							}
						}
					});
				}else{
					ProgressDialog.dismissProgressDialog(act);
					showOrderDialog("支付宝帐号不可用",false, act, payCompleteResyltListener);
				}
			}
			
		});
		
	}
	
	
	/**
	 * 支付宝支付过程中的提醒框
	 */
	private void showOrderDialog(String txt,final boolean result,final Activity act,final OnPayCompleteResyltListener payCompleteResyltListener){
		// Every caller passes false as result, so these dialogs only deliver a failure, and only
		// when the dialog calls refreshPriorityUI. Only the orders.refresh broadcast is sent here.
		final ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act,txt,"确定",new ConfirmSingleBtnDialog.PriorityListener(){
			@Override
			public void refreshPriorityUI() {
				act.sendBroadcast(new Intent("com.evvetra.business.orders.refresh"));//刷新订单信息
				
				payCompleteResyltListener.OnResult(result);
			}
		});
		// The show is posted 500 ms later through a Handler bound to the calling thread's looper.
		new Handler().postDelayed(new Runnable(){public void run(){dialog.show();}}, 500);
	}
	
}
