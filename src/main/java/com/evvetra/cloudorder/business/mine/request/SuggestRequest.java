/*
 * Calls the suggestion.frame.suggestion business service to list the stored user's suggestions
 * page by page, load one suggestion by id, or submit a new one. Each method fills a JSONObject
 * with its optCode and fields and wraps it with RequestUtil.RequestProtocol. It reports the
 * outcome through completeListener: code 1 with the response, or code 0 with null.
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

public class SuggestRequest {

	/**
	 * 分页查询当前用户发布的意见
	 * 
	 * @param context
	 * @param completeListener
	 */
	public static void querySuggestionByPage(final Context context,int nowPage,int pageSize,
			final HttpCompleteListener completeListener) {

		// nowPage and pageSize are sent unchanged as pageNo and pageSize. The user id is not a
		// parameter but is read from SPUtil, so only the stored user's suggestions are asked for.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "querySuggestionByPage");
			jsonObject.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			jsonObject.put("pageNo",nowPage);
			jsonObject.put("pageSize",pageSize);

			String businessCode = "suggestion.frame.suggestion";
			JSONObject responseProtocol = RequestUtil
					.RequestProtocol(businessCode, jsonObject);
			// This list call passes 10000 to HttpSetting, where the single-suggestion calls below
			// pass 5000.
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
					}, context, new HttpSetting(10000,false));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 根据ID（主键）查询建议详情
	 * 
	 * @param context
	 * @param completeListener
	 */
	public static void selectBaseSuggestionByPrimaryKey(final Context context,String sId,
			final HttpCompleteListener completeListener) {

		// Only sId is sent, with no user id alongside it.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "selectBaseSuggestionByPrimaryKey");
			jsonObject.put("sId",sId);

			String businessCode = "suggestion.frame.suggestion";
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
					}, context, new HttpSetting(5000,false));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 新增建议
	 * 
	 * @param context
	 * @param sImgId1						图片id
	 * @param sImgId2						图片id
	 * @param sImgId3						图片id
	 * @param sUserId						用户id
	 * @param sUserMobile					用户手机号
	 * @param sSuggestionConten				用户建议反馈内容
	 * @param sPhoneModel					设备型号
	 * @param sPhoneSystem					设备系统
	 * @param sPhoneSystemVer				设备系统版本
	 * @param sAppVersion					app版本
	 * @param completeListener
	 */
	public static void addBaseSuggestion(final Context context,String sImgId1,String sImgId2,String sImgId3,String sUserId,
			String sUserMobile,String sSuggestionConten,String sPhoneModel,String sPhoneSystem,String sPhoneSystemVer,
			String sAppVersion,final HttpCompleteListener completeListener) {
		
		// Unlike the paged query, the user id comes in as sUserId instead of from SPUtil. org.json
		// removes a key whose value is null. For example, passing null for sImgId3 sends only
		// sImgId1 and sImgId2, and no sImgId3 key at all.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "addBaseSuggestion");
			jsonObject.put("sImgId1",sImgId1);
			jsonObject.put("sImgId2",sImgId2);
			jsonObject.put("sImgId3",sImgId3);
			jsonObject.put("sUserId",sUserId);
			jsonObject.put("sUserMobile",sUserMobile);
			jsonObject.put("sSuggestionConten",sSuggestionConten);
			jsonObject.put("sPhoneModel",sPhoneModel);
			jsonObject.put("sPhoneSystem", sPhoneSystem);
			jsonObject.put("sPhoneSystemVer",sPhoneSystemVer);
			jsonObject.put("sAppVersion",sAppVersion);
			// sExt2 is always the int 40, whatever the arguments are.
			jsonObject.put("sExt2",40);
			
			String businessCode = "suggestion.frame.suggestion";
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
			}, context,new HttpSetting(5000,false));
			
		} catch (JSONException e) {
			// The error is only printed and the listener is not called, so the caller gets no
			// callback when the payload cannot be built.
			e.printStackTrace();
		}
		
	}

}
