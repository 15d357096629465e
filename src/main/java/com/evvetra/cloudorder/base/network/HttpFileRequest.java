/*
 * Uploads files and downloads a file in the background with AsyncTask, optionally showing a
 * progress dialog, and reports the outcome to a listener from onPostExecute. Both entry points
 * first check network availability through the application context; when offline they only show a
 * toast, and no task runs and no listener is called. Each runner shows the dialog in its
 * constructor and dismisses it in onPostExecute under the same condition, so the two stay paired.
 * An upload wraps the module folder and album id in the protocol envelope from RequestUtil before
 * sending, while a download sends the caller's JSON unchanged.
 */
package com.evvetra.cloudorder.base.network;

import android.content.Context;
import android.os.AsyncTask;

import com.evvetra.cloudorder.base.BaseApplication;
import com.evvetra.cloudorder.base.util.NetworkUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFileRequest {

	/**
	 * 上传文件
	 * 
	 * @param moduleFolder 模块存储文件夹
	 * @param defaultAlbum 默认相册分类Id
	 * @param files 上传的文件
	 * @param listener 请求回掉监听器
	 * @param ctx 上下文
	 */
	public static void uploadFile(String moduleFolder, int defaultAlbum, File[] files,
			FileRequestListener listener, Context ctx) {
		// A null setting means the defaults, so the progress dialog is shown.
		uploadFile(moduleFolder, defaultAlbum, files, listener, ctx, null);
	}

	/**
	 * 上传文件
	 * 
	 * @param moduleFolder 模块存储文件夹
	 * @param defaultAlbum 默认相册分类Id
	 * @param files 上传文件列表
	 * @param listener 请求回掉监听器
	 * @param ctx 上下文
	 * @param setting 网络请求设置
	 */
	public static void uploadFile(String moduleFolder, int defaultAlbum, File[] files,
			FileRequestListener listener, Context ctx, HttpSetting setting) {
		// When offline the listener is never called, so callers cannot rely on onComplete to clear
		// their own busy state.
		if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
			try {
				JSONObject biz = new JSONObject();
				biz.put("moduleFolder", moduleFolder);
				biz.put("defaultAlbum", defaultAlbum);
				// Uses the PLAIN encryption type and sysId "base.uploadfile"; the envelope also
				// picks up the cached login values from shared preferences.
				JSONObject reqJson = RequestUtil.RequestProtocol(RequestUtil.PLAIN, "base.uploadfile",
						biz);
				// execute packs reqJson and files into an Object varargs array; doInBackground
				// reads them back by position 0 and 1, so this order must not change.
				new RequestRunner("http://203.0.113.10:8080/ImgBase/sys/UploadFileServlet", listener,
						ctx, setting).execute(reqJson, files);
			} catch (JSONException e) {
				// On a JSONException no task is created, so no dialog appears and the listener is
				// not called.
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessage(ctx, "上传图片失败");//网络无法连接
		}
	}

	/**
	 * 上传执行者
	 * 
	 */
	private static class RequestRunner extends AsyncTask<Object, Void, JSONObject> {

		private Context ctx;
		private String url;
		private FileRequestListener listener;
		private HttpSetting setting;

		/**
		 * @param url
		 *            上传连接地址
		 * @param listener
		 *            请求监听回掉
		 * @param ctx
		 *            上下文
		 */
		public RequestRunner(String url, FileRequestListener listener, Context ctx, HttpSetting setting) {
			this.ctx = ctx;
			this.url = url;
			this.listener = listener;
			this.setting = setting;
			// Because && binds tighter than ||, this is true when setting is null or showProg is
			// true. It must match the condition in onPostExecute, or the dialog is left open or
			// dismissed without being shown.
			if (setting != null && setting.isShowProg() || setting == null) {
				// 加载进度条
				ProgressDialog.showProgressDialog(ctx, null);
			}
		}

		@Override
		protected JSONObject doInBackground(Object... objs) {
			JSONObject biz;
			try {
				// These casts depend on the argument order used in uploadFile; any other order
				// throws ClassCastException, which the catch below turns into a null result.
				biz = (JSONObject) objs[0];
				File[] files = (File[]) objs[1];
				// The 60000 ms timeout is fixed here and does not come from the setting.
				biz = BaseRequest.doRequest(biz, files, url, 60000);
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes onPostExecute report an empty path string.
				biz = null;
				ToastUtil.showMessage(ctx, "网络请求失败");
			}
			return biz;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The listener always gets a non-null string: the "id" field when "state" is
			// "SUCCESS", otherwise "". For example {"state":"FAIL","id":"7"} yields "", and a null
			// result also yields "".
			String paths = "";
			if(result!=null){
				String state = result.optString("state");
				if("SUCCESS".equals(state)){
					paths = result.optString("id");
				}
			}
			// The listener runs before the dialog is dismissed, so the dialog is still showing
			// during the callback.
			if (listener != null) {
				listener.onComplete(paths);
			}
			if (setting != null && setting.isShowProg() || setting == null) {
				// 关闭进度条
				ProgressDialog.dismissProgressDialog(ctx);
			}
		}

	}

	/**
	 * onComplete receives the uploaded file id, or an empty string on any failure.
	 */
	public interface FileRequestListener {
		
		public void onComplete(String paths);

	}
	
	/**
	 * 下载文件
	 * 
	 * @param biz
	 * @param url
	 * @param listener
	 * @param ctx
	 */
	public static void loadFile(JSONObject biz, String url,
			FileLoadRequestListener listener, Context ctx) {
		loadFile(biz, url, listener, ctx, null);
	}

	/**
	 * 下载
	 * @param biz
	 * @param url
	 * @param listener
	 * @param ctx
	 * @param setting
	 */
	public static void loadFile(JSONObject biz, String url,
			FileLoadRequestListener listener, Context ctx, HttpSetting setting) {
		if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
			// biz is sent as given, without the protocol envelope used by uploads.
			new LoadRequestRunner(url, listener, ctx, setting).execute(biz);
		} else {
			ToastUtil.showMessage(ctx, "无法连接到网络，请检查网络设置");//网络无法连接
		}

	}

	/**
	 * 下载执行者
	 * 
	 */
	private static class LoadRequestRunner extends AsyncTask<JSONObject, Void, File> {

		private Context ctx;
		private String url;
		private FileLoadRequestListener listener;
		private HttpSetting setting;

		/**
		 * @param url
		 *            下载连接地址
		 * @param listener
		 *            请求监听回掉
		 * @param ctx
		 *            上下文
		 */
		public LoadRequestRunner(String url,
				FileLoadRequestListener listener, Context ctx, HttpSetting setting) {
			this.ctx = ctx;
			this.url = url;
			this.listener = listener;
			this.setting = setting;
			if (setting != null && setting.isShowProg() || setting == null) {
				// 加载进度条
				ProgressDialog.showProgressDialog(ctx, null);
			}
		}

		@Override
		protected File doInBackground(JSONObject... objs) {
			// Stays null on failure, and that null is what the listener receives.
			File file = null;
			try {
				// The listener is also handed to the request itself, alongside the url and the
				// body.
				file = BaseRequest.doRequest(objs[0], url, listener);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(ctx, "网络请求失败");
			}
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// Called with the downloaded file, or null when the request threw.
			if (listener != null) {
				listener.onComplete(result);
			}
			if (setting != null && setting.isShowProg() || setting == null) {
				// 关闭进度条
				ProgressDialog.dismissProgressDialog(ctx);
			}
		}

	}

	/**
	 * onComplete may receive null when the download fails.
	 */
	public interface FileLoadRequestListener {
		
		/**
		 * 完成 
		 * @param file
		 */
		public void onComplete(File file);
		
		/**
		 * 进度提升
		 * @param progress
		 */
		public void onProgress(int progress);

	}

}
