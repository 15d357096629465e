/*
 * Sends one JSON request in the background and passes the "biz" part of the response to a listener
 * on the UI thread. A network check runs first; when offline only a toast is shown. A progress
 * dialog is shown when the runner is built and dismissed just before the listener is called, under
 * the same setting-based condition.
 */
package com.evvetra.cloudorder.base.network;

import android.content.Context;
import android.os.AsyncTask;

import com.evvetra.cloudorder.base.BaseApplication;
import com.evvetra.cloudorder.base.util.NetworkUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;

import org.json.JSONObject;

public class HttpRequest {

	/**
	 * 执行网络请求
	 * 
	 * @param biz
	 *            业务内容
	 * @param url
	 *            请求地址连接地址
	 * @param listener
	 *            请求回掉监听器
	 * @param ctx
	 *            上下文
	 */
	public static void execute(JSONObject biz, String url,
			RequestListener listener, Context ctx) {
		execute(biz, url, listener, ctx, null);
	}

	/**
	 * 请求
	 * 
	 * @param biz
	 * @param url
	 * @param listener
	 * @param ctx
	 * @param setting
	 */
	public static void execute(JSONObject biz, String url,
			RequestListener listener, Context ctx, HttpSetting setting) {
		if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
			// biz is sent unchanged; callers that need the protocol envelope must build it with
			// RequestUtil first.
			new RequestRunner(url, listener, ctx, setting).execute(biz);
		} else {
			ToastUtil.showMessage(ctx, "无法连接到网络，请检查网络设置");//网络无法连接
		}

	}

	/**
	 * 请求执行者
	 * 
	 */
	private static class RequestRunner extends AsyncTask<JSONObject, Void, JSONObject> {

		private Context ctx;
		private String url;
		private RequestListener listener;
		private HttpSetting setting;

		/**
		 * @param url
		 *            请求连接地址
		 * @param listener
		 *            请求监听回掉
		 * @param ctx
		 *            上下文
		 */
		public RequestRunner(String url, RequestListener listener,
				Context ctx, HttpSetting setting) {
			this.ctx = ctx;
			this.url = url;
			this.listener = listener;
			this.setting = setting;
			// True when setting is null or showProg is true, and kept the same as the dismiss
			// condition in onPostExecute.
			if (setting != null && setting.isShowProg() || setting == null) {
				// 加载进度条
				ProgressDialog.showProgressDialog(ctx, null);
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... objs) {
			JSONObject reValue = null; 
			try {
				// Uses a fixed 20000 ms timeout; the timeout in HttpSetting is not read here.
				reValue = BaseRequest.doRequest(objs[0], url, 20000);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(ctx, "网络请求失败");
			}
			return reValue;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// 解析biz
			if(result!=null && result.has("biz")){
				result = result.optJSONObject("biz");
			}
			// The dialog is dismissed before the listener runs, which is the opposite order from
			// the upload runner.
			if (setting != null && setting.isShowProg() || setting == null) {
				// 关闭进度条
				ProgressDialog.dismissProgressDialog(ctx);
			}
			// The listener may receive null after a failed request or an unusable "biz".
			if (listener != null) {
				listener.onComplete(result);
			}

		}
	}

	/**
	 * 请求监听回调
	 * 
	 */
	public interface RequestListener {

		/**
		 * 成功返回JSONObject
		 * 
		 * @param object
		 */
		public void onComplete(JSONObject object);

	}
}
