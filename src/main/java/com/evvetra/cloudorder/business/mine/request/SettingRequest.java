/*
 * Requests UI setting records from the auto.base.appui business service. It fetches either every
 * setting for a version without paging, or one setting by id. Both methods build an optCode
 * payload and wrap it with RequestUtil.RequestProtocol. They report a non-null response as code 1
 * and a null one as code 0 through completeListener.
 */
package com.evvetra.cloudorder.business.mine.request;

import android.content.Context;

import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingRequest {
	/**
	 * 不分页查询该平台的界面设置
	 * 
	 * @param versionNum 当前设备对应界面版本信息
	 * @param context
	 * @param completeListener
	 */

	public static void queryBaseAppUISettingByParamNoPage(String versionNum,
			final Context context,
			final HttpCompleteListener completeListener) {

		// platformName and appNo are fixed constants, so only versionNum varies between calls. A
		// null versionNum is dropped from the payload because org.json removes null-valued keys.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "queryBaseAppUISettingByParamNoPage");
			jsonObject.put("versionNum", versionNum);
			jsonObject.put("platformName", "APP_SYS_TYPE_ANDROID");
			jsonObject.put("appNo", "APP_TYPE_LUOTUOBANG");

			String businessCode = "auto.base.appui";
			JSONObject responseProtocol = RequestUtil
					.RequestProtocol(businessCode, jsonObject);
			HttpRequest.execute(responseProtocol,
					"http://203.0.113.1:8080/control/BusinessServlet", new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject response) {
							if (response != null) {
								completeListener.onHttpComplete(1, response);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					}, context, new HttpSetting(false));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 根据ID查询界面设置
	 * 
	 * @param setId
	 * @param context
	 * @param completeListener
	 */
	public static void queryBaseAppUISettingById(String setId,
			final Context context,
			final HttpCompleteListener completeListener) {

		// As in the method above, a JSONException while building the payload is only printed and
		// completeListener is never called.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "queryBaseAppUISettingById");
			jsonObject.put("setId", setId);
			
			String businessCode = "auto.base.appui";
			JSONObject responseProtocol = RequestUtil
					.RequestProtocol(businessCode, jsonObject);
			// Both methods here pass HttpSetting(false) without the numeric argument that
			// MessageRequest and SuggestRequest supply.
			HttpRequest.execute(responseProtocol,
					"http://203.0.113.1:8080/control/BusinessServlet", new HttpRequest.RequestListener() {

				@Override
				public void onComplete(JSONObject response) {
					if (response != null) {
						completeListener.onHttpComplete(1, response);
					} else {
						completeListener.onHttpComplete(0, null);
					}
				}
			}, context, new HttpSetting(false));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
