/*
 * Sends message-service requests for notices and advice messages, and mirrors the results into a
 * local SQLite table through MessageDao. Each request method puts an optCode and its fields into a
 * JSONObject. It wraps that with RequestUtil.RequestProtocol under business code
 * message.dealer.service and hands it to HttpRequest.execute. The listener turns a non-null
 * response into onHttpComplete(1, response) and a null one into onHttpComplete(0, null).
 * initMessage and initAdvice chain these steps: they look up a start time and the stored ids in
 * MessageDao, fetch rows, upsert each row by id, then call InitNewMessage.refresh. Several
 * requests read the user id, dealer id and user type from SPUtil, so they send whatever SPUtil
 * holds at call time.
 */
package com.evvetra.cloudorder.business.mine.request;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.model.MessageModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest {
	/**
	 * 查询消息列表
	 * @param context
	 * @param starttime				获取该时间之后的数据
	 * @param userId				用户id
	 * @param completeListener
	 */
	public static void getMessageList(final Context context, String starttime, String userId,
			final HttpCompleteListener completeListener) {
		// Any exception while building or sending is only printed, and completeListener is then
		// never called, so the caller gets no callback for that case.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "queryNoticeList");
			// org.json removes a key whose value is null, so a null starttime sends no startTime
			// field at all.
			jsonObject.put("startTime", starttime);
			jsonObject.put("userId", userId);

			String businessCode = "message.dealer.service";
			JSONObject responseProtocol = RequestUtil.RequestProtocol(businessCode, jsonObject);
			// This call passes no HttpSetting, unlike the other requests in this class, so it gets
			// whatever HttpRequest.execute uses without one.
			HttpRequest.execute(responseProtocol,
					"http://203.0.113.1:8080/control/BusinessServlet", new HttpRequest.RequestListener() {
						@Override
						public void onComplete(JSONObject response) {
							// A null response reaches the caller as code 0 with null data, and
							// callers such as initMessage test the data for null rather than the
							// code.
							if (response != null) {
								completeListener.onHttpComplete(1, response);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新消息为已读状态、删除状态
	 * @param context
	 * @param messageIds			消息id数组
	 * @param isread 				是否已读
	 * @param deletestatus			是否删除
	 * @param completeListener
	 */
	public static void updateMessageReadStatus(final Context context,List<String> messageIds,
			String isread,String deletestatus,final HttpCompleteListener completeListener){
        // messageIds must not be null, because the for-each would throw NullPointerException and
        // this JSONException catch does not handle it. An empty list sends an empty noNoticeIds
        // array.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("optCode", "updateNoticeUserDeleteStatusByNoticeId");
            JSONArray jsonArray=new JSONArray();
            for(String str : messageIds){
        	    jsonArray.put(str);
            }
            jsonObject.put("noNoticeIds", jsonArray);
            jsonObject.put("noReadStatus", isread);
            jsonObject.put("noReadDeleteStatus", deletestatus);
            // The user id is read from SPUtil rather than taken as a parameter, so the ids are
            // marked for the currently stored login user.
            jsonObject.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));

            String businessCode = "message.dealer.service";

            JSONObject responseProtocol = RequestUtil.RequestProtocol(businessCode, jsonObject);
            HttpRequest.execute(responseProtocol,
            		"http://203.0.113.1:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject response) {
                            if (response != null) {
                            	completeListener.onHttpComplete(1, response);
                            } else {
                            	completeListener.onHttpComplete(0, null);
                            }
                        }
                    },context,new HttpSetting(5000, false));

        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	/**
	 * 更新消息为已读状态、删除状态-------建议接口
	 * @param context
	 * @param messageIds			消息id数组
	 * @param isread 				是否已读
	 * @param deletestatus			是否删除
	 * @param completeListener
	 */
	public static void updateAdviceReadStatus(final Context context,List<String> messageIds,
			String isread,String deletestatus,final HttpCompleteListener completeListener){
        // Same shape as updateMessageReadStatus but for advice messages. The ids go under
        // messageIds with um-prefixed status keys, no userId is sent, and a null messageIds list
        // throws the same uncaught NullPointerException.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("optCode", "updateMessageDeleteStatusById");
            JSONArray jsonArray=new JSONArray();
            for(String str : messageIds){
        	    jsonArray.put(str);
            }
            jsonObject.put("messageIds", jsonArray);
            jsonObject.put("umReadStatus", isread);
            jsonObject.put("umReadDeleteStatus", deletestatus);

            String businessCode = "message.dealer.service";

            JSONObject responseProtocol = RequestUtil.RequestProtocol(businessCode, jsonObject);
            HttpRequest.execute(responseProtocol,
            		"http://203.0.113.1:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject response) {
                            if (response != null) {
                            	completeListener.onHttpComplete(1, response);
                            } else {
                            	completeListener.onHttpComplete(0, null);
                            }
                        }
                    },context,new HttpSetting(5000, false));

        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	/**
	 * 查询建议列表
	 * @param context
	 * @param starttime				获取该时间之后的数据
	 * @param completeListener
	 */
	public static void selectAdviceList(final Context context, String starttime,final HttpCompleteListener completeListener) {
		// This is the request initAdvice uses. The user comes from SPUtil, and startTime is left
		// out of the payload when starttime is null.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "queryMessageList");
			jsonObject.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
            jsonObject.put("startTime", starttime);

			String businessCode = "message.dealer.service";
			JSONObject responseProtocol = RequestUtil.RequestProtocol(businessCode, jsonObject);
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
					},context,new HttpSetting(10000, false));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 根据消息id判断消息是否可以跳转
	 * @param context
	 * @param dId				消息id
	 * @param completeListener
	 */
	public static void checkMessageForSkip(final Context context,String dId, final HttpCompleteListener completeListener){

		// checkMessageForSkip and distributeMessageJumpStatus send the same fields: dId, dealerId,
		// userId and userType. They differ only in the optCode value, and this one catches every
		// Exception where the other catches only JSONException.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "distributeJumpStatusNewVersion");
			jsonObject.put("dealerId", SPUtil.getString(Constants.SP_DEALER_DID));
			jsonObject.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			// userType goes out as an int, with 0 passed to SPUtil.getInt as the fallback
			// argument.
			jsonObject.put("userType", SPUtil.getInt(Constants.SP_USER_TYPE, 0));
            jsonObject.put("dId", dId);

			String businessCode = "message.dealer.service";
			JSONObject responseProtocol = RequestUtil.RequestProtocol(businessCode, jsonObject);
			HttpRequest.execute(responseProtocol, "http://203.0.113.1:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						@Override
						public void onComplete(JSONObject response) {
							if (response != null) {
								completeListener.onHttpComplete(1, response);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					}, context, new HttpSetting(5000, false));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 查询消息跳转状态
	 * @param context
	 * @param id					消息id
	 * @param completeListener
	 */
	public static void distributeMessageJumpStatus(final Context context,String id, final HttpCompleteListener completeListener){
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("optCode", "distributeMessageJumpStatus");
			jsonObject.put("dId", id);
			jsonObject.put("dealerId", SPUtil.getString(Constants.SP_DEALER_DID));
			jsonObject.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			jsonObject.put("userType", SPUtil.getInt(Constants.SP_USER_TYPE, 0));
			
			String businessCode = "message.dealer.service";
			JSONObject responseProtocol = RequestUtil.RequestProtocol(businessCode, jsonObject);
			HttpRequest.execute(responseProtocol, "http://203.0.113.1:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						@Override
						public void onComplete(JSONObject response) {
							if (response != null) {
								completeListener.onHttpComplete(1, response);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},context,new HttpSetting(5000, false));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 初始化消息存储数据库
	 * @param activity
	 * @param refresh
	 */
	public static void initMessage(final Activity activity,final InitNewMessage refresh) {
    	
		// The same handle is captured by the callback below, which writes into it only after the
		// response arrives.
		final SQLiteDatabase database=BaseDBHelper.getDatabase();
		// Local type "1" holds notices. Whatever selectMaxUpdateTime returns for that type becomes
		// startTime, so the fetch asks only for notices after it.
		final String starttime=MessageDao.selectMaxUpdateTime("1",database);
    	MessageRequest.getMessageList(activity,starttime,
    			SPUtil.getString(Constants.SP_LOGIN_USERID), new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object data) {
				// Only data is checked. A null response (code 0) ends here without storing
				// anything or calling refresh.
				if(data!=null){
					JSONObject result=(JSONObject) data;
					try {
						// getInt accepts both a numeric 1 and the string "1", but throws
						// JSONException when returnCode is missing; the catch below prints that.
						// Any other code skips storage and refresh.
						if(1==result.getInt("returnCode")){
							JSONArray list=result.getJSONArray("data");
							// Stored ids are read once, before the loop. So an id that appears
							// twice in one response and was not stored before goes to insert both
							// times.
							List<String> mids=MessageDao.selectAllID("1",database);
							for(int i=0;i<list.length();i++){
								// The getString fields are required: a missing key throws and
								// stops the loop, rows already written stay, later rows are
								// skipped and refresh is not called. The optString fields fall
								// back to an empty string.
								JSONObject object= (JSONObject) list.get(i);
								MessageModel message=new MessageModel();
								message.setId(object.getString("nId"));
								message.setAddtime(object.getString("nAddTime"));
								message.setDeletestatus(object.getString("noReadDeleteStatus"));
								message.setStarttime(object.getString("nStartTime"));
								message.setEndtime(object.getString("nEndTime"));
								message.setMessage(object.getString("nMessage"));
								message.setIsread(object.getString("noReadStatus"));
								message.setUserid(SPUtil.getString(Constants.SP_LOGIN_USERID));
								message.setLastupdatetime(object.getString("nLastUpdateTime"));
								// Every notice is stored as type "1", the same type used for the
								// start-time and id lookups above.
								message.setMessageType("1");
								message.setDistributeId(object.optString("umDistributeId"));
								message.setnTitle(object.optString("nTitle"));
								message.setnSendDept(object.optString("nSendDept"));
								// Linear scan over mids. For example, with stored ids ["a", "b"],
								// an incoming id "b" sets isSame and the row is updated, while an
								// incoming "c" is inserted.
								boolean isSame=false;
								for(String str :mids){
									if(str.equals(message.getId())){
										isSame=true;
									}
								}
								if(isSame){
									MessageDao.update(message,database);
								}else{
									MessageDao.insert(message,database);
								}
							}
							// Reached only after every element of the array was stored without a
							// JSONException.
							refresh.refresh();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
	}
    /**
     * 获取建议消息并存入数据库
     * @param activity
     * @param refresh
     */
	public static void initAdvice(final Activity activity,final InitNewMessage refresh) {
		// The start time passed to selectAdviceList is looked up under local type "2".
		final SQLiteDatabase database=BaseDBHelper.getDatabase();
		String maxTime=MessageDao.selectMaxUpdateTime("2",database);
    	selectAdviceList(activity,maxTime,new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object data) {
				 if (data!=null) {
		    		JSONObject object=(JSONObject) data;
		    		// optString turns a numeric 1 into "1" too. Unlike getInt in initMessage, a
		    		// missing returnCode becomes an empty string and skips storage quietly instead
		    		// of throwing.
		    		if("1".equals(object.optString("returnCode"))){
		    			try {
							JSONArray jsonArray=object.getJSONArray("data");
							// The ids are read once for type "2" before the loop, with the same
							// duplicate-id effect as in initMessage.
							List<String> mids=MessageDao.selectAllID("2",database);
							for(int i=0;i<jsonArray.length();i++){
								JSONObject obj=jsonArray.getJSONObject(i);
								MessageModel messageModel=new MessageModel();
								// Only umReadStatus and umLastUpdateTime use getString; a missing
								// one throws and ends the loop as in initMessage. Every other
								// field falls back to an empty string.
								messageModel.setDeletestatus(obj.optString("umReadDeleteStatus"));
								messageModel.setId(obj.optString("umId"));
								messageModel.setMessage(obj.optString("umMessageContent"));
								messageModel.setIsread(obj.getString("umReadStatus"));
								messageModel.setAddtime(obj.optString("umAddTime"));
								// Advice rows carry no start or end time, title or sending
								// department, so these fields are set to empty strings explicitly.
								messageModel.setEndtime("");
								messageModel.setStarttime("");
								messageModel.setnTitle("");
								messageModel.setnSendDept("");
								messageModel.setUserid(SPUtil.getString(Constants.SP_LOGIN_USERID));
								messageModel.setLastupdatetime(obj.getString("umLastUpdateTime"));
								// Server types are shifted above the notice type. "1" becomes "2",
								// "2" becomes "3", and anything else, including a missing value
								// (empty string), becomes "4".
								if("1".equals(obj.optString("umMessageType"))){
									messageModel.setMessageType("2");
								}else if("2".equals(obj.optString("umMessageType"))){
									messageModel.setMessageType("3");
								}else{
									messageModel.setMessageType("4");
								}
								messageModel.setDistributeId(obj.optString("umDistributeId"));
								boolean isSame=false;
								for(String str :mids){
									if(str.equals(messageModel.getId())){
										isSame=true;
									}
								}
								if(isSame){
									MessageDao.update(messageModel,database);
								}else{
									MessageDao.insert(messageModel,database);
								}
							}
							// As in initMessage, refresh is skipped when returnCode is not "1" or
							// a JSONException stops the loop.
							refresh.refresh();
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		}
		    	}
			}
		});
	}
	
	/**
	 * Callback that initMessage and initAdvice invoke once the fetched rows are stored, so the
	 * caller can reread the table.
	 */
	public interface InitNewMessage{
		public void refresh();
	}
}
