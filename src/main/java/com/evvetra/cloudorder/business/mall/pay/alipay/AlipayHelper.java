/*
 * Runs the Alipay SDK's blocking pay and account-check calls on AsyncTask background threads and
 * hands each result to a callback interface once the task finishes. Each call builds a new PayTask
 * from the caller's Activity, so nothing is shared between calls.
 */
package com.evvetra.cloudorder.business.mall.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {
	public interface onAlipayPaylistener {
		public void payResult(String result);
	}
	public interface onAlipayChecklistener {
		public void checkAccount(boolean isExist);
	}

	/**
	 * 支付宝支付
	 * @param payInfo
	 */
	public static void payByAlipay(final String payInfo, final Activity act, final onAlipayPaylistener listener) {
		try {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					// 构造PayTask 对象
					String result = null;
					try {
						PayTask alipay = new PayTask(act);
						// 调用支付接口
						result = alipay.pay(payInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stays null when PayTask throws, so the listener then receives null instead
					// of a result string.
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					System.out.println("alipay result:" + result);
					// The listener is optional; with null, the result is only printed.
					if(listener != null) {
						listener.payResult(result);
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
			listener.payResult(null);
		}
	}

	public static void checkAlipay(final Activity act, final onAlipayChecklistener listener) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				boolean isExist = false;
				try {
					// 构造PayTask 对象
					PayTask payTask = new PayTask(act);
					// 调用查询接口，获取查询结果
					isExist = payTask.checkAccountIfExist();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Defaults to false when the check throws, so a failed check reaches the listener
				// the same way as a missing account.
				return isExist;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(listener != null) {
					listener.checkAccount(result);
				}
			}
		}.execute();
	}
}
