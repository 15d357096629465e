/*
 * Builds the request envelope the server expects. The public overloads read the user id, company
 * id and token from shared preferences and create a fresh business id. All overloads then funnel
 * into RequestProtocolObject, which nests a body holding these fields and the biz payload under
 * "d", inside a header that carries the encryption type "e" and the token "tok". The two-argument
 * public overload defaults to the DES type, while the three-argument one takes the type from the
 * caller.
 */
package com.evvetra.cloudorder.base.network;

import com.evvetra.cloudorder.base.BaseApplication;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {

	/**
	 * PLAIN and DES are the values written to the header's "e" field.
	 */
	public static String PLAIN = "PLAIN";
	public static String DES = "3DES";

	public static String DEV_TYPE_ANDROID = "1";
	/**
	 * Sent as the body's "stat" value for every request.
	 */
	public static String STS_NORMAL="0";

	/**
	 * 根据登陆成功的SP缓存填写数据
	 * 
	 * @param sysId
	 * @param biz
	 * @return
	 */
	public static JSONObject RequestProtocol(String encryptType, String sysId,
			JSONObject biz) {
		// Values come from the login cache, so they reflect whatever was stored at the last
		// successful login.
		String userid=SPUtil.getString(Constants.SP_LOGIN_USERID);
		String companyid=SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String inviteId =SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		// Passes an empty remark and the Android device type; each call gets a new business id.
		return RequestProtocol(encryptType, businessIdUtil(), userid,
				 companyid, sysId, STS_NORMAL, "",
				String.valueOf(BaseApplication.version), inviteId,
				DEV_TYPE_ANDROID, biz);
	}
	
	/**
	 * 根据登陆成功的SP缓存填写数据
	 * 
	 * @param sysId
	 * @param biz
	 * @return
	 */
	private static JSONObject RequestProtocol(String encryptType, String sysId,
			JSONArray biz) {
		String userid=SPUtil.getString(Constants.SP_LOGIN_USERID);
		String companyid=SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String inviteId =SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		return RequestProtocol(encryptType, businessIdUtil(), userid,
				companyid, sysId, STS_NORMAL, "",
				String.valueOf(BaseApplication.version), inviteId,
				DEV_TYPE_ANDROID, biz);
	}
	
	/**
	 * Same as the encryptType overload, but always uses the DES type.
	 */
	public static JSONObject RequestProtocol(String sysId,
			JSONObject biz) {
		String userid=SPUtil.getString(Constants.SP_LOGIN_USERID);
		String companyid=SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String inviteId =SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		return RequestProtocol(DES, businessIdUtil(), userid,
				companyid, sysId, STS_NORMAL, "",
				String.valueOf(BaseApplication.version), inviteId,
				DEV_TYPE_ANDROID, biz);
	}
	private static JSONObject RequestProtocol(String sysId,
			JSONArray biz) {
		String userid=SPUtil.getString(Constants.SP_LOGIN_USERID);
		String companyid=SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String inviteId =SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		return RequestProtocol(DES, businessIdUtil(), userid,
				companyid, sysId, STS_NORMAL, "",
				String.valueOf(BaseApplication.version), inviteId,
				DEV_TYPE_ANDROID, biz);
	}
	
	/**
	 * 组装请求参数协议
	 * 
	 * @param _e
	 *            加密方式
	 * @return
	 */
	private static JSONObject RequestProtocol(String _e, String _bid,
			String _uid, String _cid, String _sid, String _sts, String _rmk,
			String _ver, String _tok, String _dtype, JSONObject biz) {
		// The cast is to JSONObject, so a null from a JSONException is returned as null.
		Object object = RequestProtocolObject(_e, _bid, _uid, _cid, _sid, _sts,
				_rmk, _ver, _tok, _dtype, biz);
		return (JSONObject) object;
	}

	/**
	 * 组装请求参数协议
	 * 
	 * @return
	 */
	private static JSONObject RequestProtocol(String _e, String _bid,
			String _uid, String _cid, String _sid, String _sts, String _rmk,
			String _ver, String _tok, String _dtype, JSONArray biz) {
		Object object = RequestProtocolObject(_e, _bid, _uid, _cid, _sid, _sts,
				_rmk, _ver, _tok, _dtype, biz);
		return (JSONObject) object;
	}

	/**
	 * 组装请求参数协议
	 * 
	 * @param _e
	 *            加密方式
	 * @return
	 */
	private static JSONObject RequestProtocolObject(String _e, String _bid,
			String _uid, String _cid, String _sid, String _sts, String _rmk,
			String _ver, String _tok, String _dtype, Object biz) {
		// Stays null if any put throws, which callers then receive as the envelope.
		JSONObject jsonObject = null;
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("bid", _bid);
			jsonBody.put("uid", _uid);
			jsonBody.put("cid", _cid);
			jsonBody.put("sid", _sid);
			jsonBody.put("stat", _sts);
			jsonBody.put("rmk", _rmk);
			jsonBody.put("ver", 1);
			jsonBody.put("token", _tok);
			jsonBody.put("dtype", _dtype);
			// biz may be a JSONObject or a JSONArray, since put accepts any Object.
			jsonBody.put("biz", biz);

			// The result has the form {"e":type,"d":body,"tok":token}; the token appears both here
			// and inside the body.
			JSONObject jsonHeader = new JSONObject();
			jsonHeader.put("e", _e);
			jsonHeader.put("d", jsonBody);
			jsonHeader.put("tok", _tok);

			jsonObject = jsonHeader;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * 生成BussId 规则 yyyyMMddHHmmss+随机数5位
	 * 
	 * @return
	 */
	public static String businessIdUtil() {
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe; it
		// uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String datepart = sdf.format(new Date());
		String RandomSource = "0123456789";
		char[] src = RandomSource.toCharArray();
		// A fresh Random per call; each draw picks a digit 0-9 from src.
		Random ran = new Random();
		StringBuffer randompart = new StringBuffer();
		// Appends five random digits, so the id is always 19 characters: 14 timestamp digits plus
		// a part such as "04719". Two ids made in the same second match with a chance of 1 in
		// 100000.
		for (int i = 0; i < 5; i++) {
			randompart.append(src[ran.nextInt(src.length)]);
		}
		return datepart.concat(randompart.toString());
	}

}
