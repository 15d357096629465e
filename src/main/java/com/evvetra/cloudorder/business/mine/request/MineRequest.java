/*
 * Builds JSON request bodies for login, password and phone changes, SMS codes, staff records,
 * dealer profiles, dictionaries, areas and WeChat binding, and posts each one with
 * HttpRequest.execute. Most methods put an optCode plus parameters into a biz object and wrap it
 * with RequestUtil.RequestProtocol and a service name; doLogin and resetPassword instead build a
 * {"biz", "e"} object by hand and post to their own servlet paths. Every method is static and
 * void, and results reach the caller only through HttpCompleteListener.onHttpComplete. Several
 * methods read the logged-in user id, username or dealer id from SPUtil, so those values must
 * already be stored before they are called.
 */
package com.evvetra.cloudorder.business.mine.request;

import android.content.Context;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request builders; it keeps no fields, so the only shared state is
 * what SPUtil holds between calls.
 */
public class MineRequest {
	
	/**
	 * 登录
	 */
	public static void doLogin(final String account, final String password,String landingType,String landingImei, final HttpCompleteListener completeListener,Context ctx,boolean ishow) {
		// The body is built by hand rather than through RequestUtil.RequestProtocol, and no
		// service name is added; the server sees only biz and the "e" marker.
		try {
			JSONObject reqJson =new JSONObject();
			JSONObject biz =new JSONObject();
			// org.json's put with a null value removes the key rather than storing null, so a null
			// account or password leaves that field out of the body entirely.
			biz.put("username", account);
			// The password is sent as passed in, with no Md5Util step as in resetPassword and
			// updatePassword, so the caller decides its form.
			biz.put("password", password);
			biz.put("landingType", landingType);
			biz.put("landingImei", landingImei);
			// These three fixed values are sent on every login call, whatever the caller passes.
			biz.put("optCode", "userLogin");
			biz.put("loginValide", "1");
			biz.put("loginFromType", "orderCloud");
			
			// put returns the same JSONObject, so chaining adds both "biz" and "e" to reqJson;
			// RequestUtil.PLAIN is whatever marker that class defines for this body shape.
			reqJson.put("biz", biz).put("e", RequestUtil.PLAIN);
		
			// Login posts to its own servlet path rather than the shared BusinessServlet, and it
			// is the only method here that takes a caller-chosen flag for HttpSetting, paired with
			// 30000.
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessLoginServlet",
					new HttpRequest.RequestListener() {
				
				@Override
				public void onComplete(JSONObject json) {
					// The listener gets status 1 with the response whenever any JSON object
					// arrives, even one that reports a server-side error; callers must inspect the
					// JSON themselves.
					if (json != null) {
						completeListener.onHttpComplete(1, json);
					} else {
						// A null response is turned into status 0 with a null payload, so callers
						// can test the status alone for a missing response.
						completeListener.onHttpComplete(0, null);
					}
				}
			},ctx,new HttpSetting(30000, ishow));
		} catch (Exception e) {
			// Any exception while building or sending is only printed; completeListener is never
			// called in that case, so a caller waiting on it gets no callback.
			e.printStackTrace();
		}
	}

	/**
	 * 经销商快速注册
	 */
	public static void dealeRegister(String userMobile, String password, String regCode, Context ctx, final  HttpCompleteListener completeListener) {
		// Registration goes through RequestUtil.RequestProtocol with the "dealer.frame.dealer"
		// service name and the plain execute overload without an HttpSetting.
		try {
			JSONObject biz =new JSONObject();
			biz.put("mobile", userMobile);
			biz.put("password", password);
			biz.put("code", regCode);
			// The "type" and "optCode" values are fixed here; only mobile, password and code vary
			// per call.
			biz.put("type", "register");
			biz.put("optCode", "dealeRegister");
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置密码
	 */
	public static void resetPassword(String userPhone, String password, Context ctx, final HttpCompleteListener completeListener) {
		// Uses the same hand-built {"biz", "e"} shape as doLogin but posts to a third servlet
		// path.
		try {
			JSONObject reqJson =new JSONObject();
			JSONObject biz =new JSONObject();
			biz.put("optCode", "forgotPass");
			// The phone number is sent as the username, so the account is located by phone.
			biz.put("username", userPhone);
			// The new password becomes Md5Util.md5's result, trimmed and upper-cased; a digest
			// returned with lower-case letters or stray spaces is normalised before sending. If
			// md5 returned null, toUpperCase would throw and the catch below would swallow it
			// without a callback.
			biz.put("password", Md5Util.md5(password).trim().toUpperCase());
			reqJson.put("biz", biz).put("e", RequestUtil.PLAIN);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/servlet/WxShopLoginServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			// Catches Exception, so a failure in Md5Util is also absorbed here and the listener is
			// not called.
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码
	 */
	public static void updatePassword(String oldpassword, String password, Context ctx, final  HttpCompleteListener completeListener) {
		// Needs both the user name and user id already stored in SPUtil; if they are absent,
		// whatever SPUtil.getString returns for a missing key is sent.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "updatePassword");
			// Old and new passwords pass through the same md5, trim and upper-case steps, so the
			// server can compare them against one stored form.
			biz.put("oldPass", Md5Util.md5(oldpassword).trim().toUpperCase());
			biz.put("newPass", Md5Util.md5(password).trim().toUpperCase());
			biz.put("username", SPUtil.getString(Constants.SP_LOGIN_USERNAME));
			biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			// "auto.frame.base" is the service name shared by the password, phone, SMS,
			// dictionary, area and WeChat calls.
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置密码, 通过手机号码，短信方式
	 */
	public static void updatePasswordByMobile(String phone, String rCode, String password, String type, Context ctx, final  HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			// Resets by verification code instead of the old password, so no stored user id is
			// read here.
			biz.put("optCode", "updatePasswordByVerifyCode");
			biz.put("mobile", phone);
			biz.put("verifyCode", rCode);
			biz.put("newPass", Md5Util.md5(password).trim().toUpperCase());
			biz.put("type", type);
			// The phone is sent twice, under "mobile" and under "username", so both fields always
			// carry the same value.
			biz.put("username", phone);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改手机号码
	 */
	public static void updateMobile(String type, String userMobile, String code, Context ctx, final  HttpCompleteListener completeListener) {
		// The new number and its verification code come from the caller, while the user being
		// changed is always the one whose id SPUtil holds.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "updateMobile");
			biz.put("userMobile", userMobile);
			biz.put("code", code);
			biz.put("type", type);
			biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码
	 */
	public static void smsCode(String userPhone, String type, Context ctx, final  HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			// The three SMS-code methods send the same optCode and fields and differ only in
			// checkMobile: "1" here, the caller's value in the overload below, "2" in
			// smsCodeNoCheck.
			biz.put("optCode", "getMobileverifyCode");
			biz.put("checkMobile", "1");
			biz.put("mobile", userPhone);
			biz.put("type", type);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码，参数确认是否需要验证手机号码
	 */
	public static void smsCode(String userPhone, String type, String check, Context ctx, final  HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getMobileverifyCode");
			// Whatever string the caller passes is sent unchanged; a null check omits the
			// checkMobile key altogether because of how org.json handles null.
			biz.put("checkMobile", check);
			biz.put("mobile", userPhone);
			biz.put("type", type);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as the other smsCode variants but with checkMobile fixed to "2"; ctx is
	 * declared final here, unlike the siblings, which changes nothing in behavior.
	 */
	public static void smsCodeNoCheck(String userPhone, String type,final  Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getMobileverifyCode");
			biz.put("checkMobile", "2");
			biz.put("mobile", userPhone);
			biz.put("type", type);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户信息
	 */
	public static void updateUserInfo(String userName, String userSex, String userMobile, String userStatus,String userId, String userImgId, Context ctx, final HttpCompleteListener completeListener) {
		// The dealer id comes from SPUtil while every user field comes from the arguments.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "updateNetworkUser");
			biz.put("dId", SPUtil.getString(Constants.SP_DEALER_DID));
			// The server expects users inside an array; this call always sends exactly one
			// element, and the userId inside it names which user to change.
			JSONArray userArray =new JSONArray();
				JSONObject user =new JSONObject();
				user.put("userImgId", userImgId);
				user.put("userName", userName);
				user.put("userMobile", userMobile);
				user.put("userSex", userSex);
				user.put("userStatus", userStatus);
				user.put("userId", userId);
			// The user object is added to the array only after all its fields are set, though
			// JSONArray holds the same object reference either way.
			userArray.put(user);
			biz.put("userArray", userArray);
			
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 */
	public static void getUserInfo(Context ctx, String userId, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getNetworkUserInfoByUserId");
			// The user id is taken from the argument here, not from SPUtil, so any user's info can
			// be requested.
			biz.put("userId", userId);
			SPUtil.getInt(Constants.SP_USER_TYPE, 0);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传头像
	 */
	public static void uploadUserPhoto(String faceUrl, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "saveUserHeadPic");
			// faceUrl is sent as the picture value as given; this method uploads no image data
			// itself.
			biz.put("userHeadPic", faceUrl);
			biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			// "member.info.app" is used by this method alone; the service name must match what the
			// server registers for saveUserHeadPic.
			JSONObject reqJson =RequestUtil.RequestProtocol("member.info.app", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lists staff of the stored dealer: the dealer id from SPUtil is sent as uPid and the caller's
	 * userName as a filter; a null userName drops the filter key.
	 */
	public static void getDealerUserList(Context ctx, String userName, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getNetWorkUserListByPidNoPage");
			biz.put("uPid", SPUtil.getString(Constants.SP_DEALER_DID));
			biz.put("userName", userName);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取下级经销
	 */
	public static void getDealerList(Context ctx, String userName, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			// Shares its optCode with queryDealerListNoPage below; this one filters by keyWords
			// and the stored dealer id as dPid.
			biz.put("optCode", "queryDealerListNoPage");
			biz.put("keyWords", userName);
			biz.put("dPid", SPUtil.getString(Constants.SP_DEALER_DID));
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取下级经销根据手机号码域
	 */
	public static void queryDealerListNoPage(Context ctx, String userName, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			// Same optCode as getDealerList but filtered by dContactMobile, with the caller's
			// userName parameter used as that mobile, and a fixed dlTopDealerStatus of "1"; no
			// stored dealer id is sent.
			biz.put("optCode", "queryDealerListNoPage");
			biz.put("dContactMobile", userName);
			biz.put("dlTopDealerStatus", "1");
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改
	 */
	public static void updateDealer(Context ctx,String DId, String UserImgId, String DshopName,
									String DtrueName, String DbusinessRange,
									String DbusinessRangeDesc,String DstoreImg1, String DstoreImg2,
									String DstoreImg3,String dstoreNo,  final HttpCompleteListener completeListener) {
		// Parameter names do not all match the keys sent: DtrueName goes out as dContactName and
		// dstoreNo as dStoreNo, so follow the key when changing fields.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "updateDealerInfoForApp");
			biz.put("dShopName", DshopName);
			biz.put("dId", DId);
			biz.put("dContactName", DtrueName);
			biz.put("userImgId", UserImgId);
			biz.put("dBusinessRange", DbusinessRange);
			biz.put("dBusinessRangeDesc", DbusinessRangeDesc);
			biz.put("dStoreImg1", DstoreImg1);
			biz.put("dStoreImg2", DstoreImg2);
			biz.put("dStoreImg3", DstoreImg3);
			biz.put("dStoreNo", dstoreNo);

			// Any of the image or text arguments that are null are left out of biz, so the server
			// only sees the fields that were supplied.
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加员工
	 */
	public static void addDealerUser(String userName, String userSex, String userMobile, String userStatus,String userId, String userImgId, Context ctx, final HttpCompleteListener completeListener) {
		// Mirrors updateUserInfo's array shape but sends no userId, since the server creates the
		// user; the dealer id again comes from SPUtil.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "addNetworkUser");
			biz.put("dId", SPUtil.getString(Constants.SP_DEALER_DID));
			JSONArray userArray =new JSONArray();
			JSONObject user =new JSONObject();
			user.put("userImgId", userImgId);
			user.put("userName", userName);
			user.put("userMobile", userMobile);
			user.put("userSex", userSex);
			user.put("userStatus", userStatus);
			userArray.put(user);
			biz.put("userArray", userArray);
			
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes one user from the dealer given by did; unlike the add and update calls, the dealer
	 * id comes from the argument, not SPUtil. Only JSONException is caught here, so any other
	 * runtime exception reaches the caller.
	 */
	public static void deleteStaff(String did, String userId, Context ctx, final HttpCompleteListener completeListener) {
		try {
			
			JSONObject biz =new JSONObject();
			biz.put("optCode", "deleteNetworkUser");
			biz.put("dId", did);
			JSONArray userArray =new JSONArray();
			JSONObject user =new JSONObject();
			// The user element carries only userId, the one field this delete needs.
			user.put("userId", userId);
			userArray.put(user);
			biz.put("userArray", userArray);
			
			
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 获取经销商等级详情
     */
	public static void queryDealerLevel(String dLevel, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "selectDealerLevelDetailById");
			// The caller's dLevel value is sent under the key dlId.
			biz.put("dlId", dLevel);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes new HttpSetting(false) instead of the plain overload; what that setting changes is
	 * defined in HttpSetting.
	 */
	public static void selectDealerInfoByUserId(String userId, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "selectDealerInfoByUserId");
			biz.put("userId", userId);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends both the user id and the dealer id from the arguments; neither is read from SPUtil.
	 */
	public static void getSubDealerCountAndSubUserCount(String userId, String dId,Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getSubDealerCountAndSubUserCount");
			biz.put("userId", userId);
			biz.put("dId", dId);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dictionary type is fixed, so this call always fetches the same list; querySaleBrand
	 * fetches another list with a different optCode and type code.
	 */
	public static void queryBaseDictListByDicTypeCode(Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "queryBaseDictListByDicTypeCode");
			biz.put("dicTypeCode", "BUSINESS_RANGE");
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000,false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a dealer user by phone number only; no stored ids are sent.
	 */
	public static void getDealerUserInfoByMobile(String userPhone, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getDealerUserInfoByMobile");
			biz.put("mobile", userPhone);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parameter order is long and positional: type and ctx sit between dBrand and dStoreHeight, so
	 * callers must match this order exactly, as every argument is a String except type.
	 */
	public static void submitDealerInfoForApp(String dPid,
											  String dPdIdStatus, String dBusinessLicenseImgId,
											  String dCompanyName,String dBankName,String dBankUserName,String dBankCard,
											  String dContactName,String dShopName,String contactMobile,String dAreaId,
											  String dAddress,String dLon,String dLat,String dBusinessUserName,String dBusinessUserMobile,
											  String dStoreTie,String dStoreSize,String dStoreLight,String dBrand,
											  int type, Context ctx,String dStoreHeight,String dStoreWidth, String dealerAreaIds,
											  final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "submitDealerInfoForApp");
			// The dealer being submitted is always the one whose id is stored in SPUtil; only the
			// parent id dPid comes from the caller.
			biz.put("dId", SPUtil.getString(Constants.SP_DEALER_DID));
			biz.put("dPid", dPid);
			biz.put("dPdIdStatus", dPdIdStatus);
			biz.put("dBusinessLicenseImgId", dBusinessLicenseImgId);
			biz.put("dCompanyName", dCompanyName);
			biz.put("dBankName", dBankName);
			biz.put("dBankUserName", dBankUserName);
			biz.put("dBankCard", dBankCard);
			biz.put("dContactName", dContactName);
			biz.put("dShopName", dShopName);
			biz.put("contactMobile", contactMobile);
			biz.put("dAreaId", dAreaId);
			biz.put("dAddress", dAddress);
			biz.put("dLon", dLon);
			biz.put("dLat", dLat);
			biz.put("dBusinessUserName", dBusinessUserName);
			biz.put("dBusinessUserMobile", dBusinessUserMobile);
			biz.put("dStoreTie", dStoreTie);
			biz.put("dStoreSize", dStoreSize);
			biz.put("dStoreLight", dStoreLight);
			biz.put("dBrand", dBrand);
			biz.put("dStoreHeight", dStoreHeight);
			biz.put("dStoreWidth", dStoreWidth);
			biz.put("dealerAreaIds", dealerAreaIds);
			/**
			 * type说明：
             type=1表示保存
             type=2表示保存并提交审核
             type=3表示提交审核通过编辑之后的数据重新审核更新
			 */
			if (type==1) {
				biz.put("type", "save");
			}else if (type==2) {
				biz.put("type", "saveAndAudit");
			}else if (type==3) {
				biz.put("type", "update");
			}
		

			
			// Wrapping happens only after the type branch, so the chosen type is part of the body
			// that is sent.
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx,new HttpSetting(6000, false));
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取基本信息
     */
	public static void getDealerInfoByDealerIdForModifyAduit(String dId, Context ctx, final HttpCompleteListener completeListener) {
		// Differs from getDealerInfoByDealerId below only in the optCode; both send the caller's
		// dId.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getDealerInfoByDealerIdForModifyAduit");
			biz.put("dId", dId);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches dealer details for an explicit dId, which need not be the stored dealer.
	 */
	public static void getDealerInfoByDealerId(String dId, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getDealerInfoByDealerId");
			biz.put("dId", dId);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one area id under the "auto.frame.base" service; the response format is decided by the
	 * server.
	 */
	public static void queryAreaParentByAreaId(String areaId, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "queryAreaParentByAreaId");
			biz.put("areaId", areaId);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新经销商注册登录状态
     */
	public static void updateDealerRegLoginStatus(Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "updateDealerRegLoginStatus");
			// The only input is the stored user id, so this must run after SPUtil holds a
			// logged-in user id.
			biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新姓名站点名称
     */
	public static void updateDealerNameRemarkByDid(String dId, String dNameRemark, Context ctx, final HttpCompleteListener completeListener) {
		// Both the dealer id and the new remark come from the caller.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "updateDealerNameRemarkByDid");
			biz.put("dNameRemark", dNameRemark);
			biz.put("dId", dId);
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询销售品牌
     */
	public static void querySaleBrand(Context ctx, final HttpCompleteListener completeListener) {
		// Uses optCode queryBaseDictList, not queryBaseDictListByDicTypeCode as in the
		// business-range call, with its own fixed type code.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "queryBaseDictList");
			biz.put("dicTypeCode",  "DEALER_SALE_BRAND");
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Takes the user id as an argument instead of reading SPUtil, and goes to "auto.frame.base"
     * rather than the dealer service used by getUserInfo.
     */
    public static void queryUserInfoByUserId(Context ctx, String userId, final HttpCompleteListener completeListener) {
        try {
            JSONObject biz =new JSONObject();
            biz.put("optCode", "getBaseUserInfoByUserId");
            biz.put("userId", userId);
            JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
            HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
                    new HttpRequest.RequestListener() {

                        @Override
                        public void onComplete(JSONObject json) {
                            if (json != null) {
                                completeListener.onHttpComplete(1, json);
                            } else {
                                completeListener.onHttpComplete(0, null);
                            }
                        }
                    },ctx, new HttpSetting(6000, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * 更新openId
     */
	public static void updateBaseUserWeiXinOpenIdInfoByUserId(Context ctx, String userId, String userWeiXin, String weiXinUnionId, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "updateBaseUserWeiXinOpenIdInfoByUserId");
			biz.put("userId", userId);
			// The parameter userWeiXin is sent under the key "userWeixin" with a lower-case x,
			// while weiXinUnionId keeps its own spelling; the keys must match the server, not the
			// parameter names.
			biz.put("userWeixin", userWeiXin);
			biz.put("weiXinUnionId", weiXinUnionId);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消绑定
     */
	public static void clearBaseUserWeiXinOpenIdInfoByUserId(Context ctx, String userMobile, String logincode, final HttpCompleteListener completeListener) {
		// Sends no user id: the user is identified by the stored dealer id plus the caller's
		// mobile and login code.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "clearBaseUserWeiXinOpenIdInfoByUserId");
			biz.put("dId",  SPUtil.getString(Constants.SP_DEALER_DID));
			biz.put("userMobile", userMobile);
			biz.put("logincode", logincode);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询微信绑定
     */
	public static void queryUserWeixinByUserId(Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "queryUserWeixinByUserId");
			biz.put("userId", SPUtil.getString(Constants.SP_LOGIN_USERID));
			// "member.service" is used only by this method; the user is always the stored one.
			JSONObject reqJson =RequestUtil.RequestProtocol("member.service", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx, new HttpSetting(6000, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验绑定
     */
	public static void checkDealerBindingWxVerifyCode(String userMobile, String logincode, Context ctx,
													  final HttpCompleteListener completeListener) {
		// Sends the same field set as the unbinding call above (mobile, login code, stored dealer
		// id) under its own optCode.
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "checkDealerBindingWxVerifyCode");
			biz.put("userMobile", userMobile);
			biz.put("logincode", logincode);
			biz.put("dId",  SPUtil.getString(Constants.SP_DEALER_DID));
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			// Catches Exception like the early methods, not just JSONException, so any failure
			// here is printed and the listener is not called.
			e.printStackTrace();
		}
	}

	/**
	 * Requests a code for the given mobile only; unlike getDealerBindingWxVerifyCode it sends no
	 * "type" field.
	 */
	public static void getDealerRemoveWxVerifyCode(String userMobile, Context ctx,
												   final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getDealerRemoveWxVerifyCode");
			biz.put("userMobile", userMobile);
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as getDealerRemoveWxVerifyCode apart from its optCode and the fixed "type" of "phone".
	 */
	public static void getDealerBindingWxVerifyCode(String userMobile, Context ctx,
													final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getDealerBindingWxVerifyCode");
			biz.put("userMobile", userMobile);
			biz.put("type", "phone");
			JSONObject reqJson =RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {
						
						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the stored dealer id with a fixed "type" of "app" under the optCode
	 * getDealerAreaListByDealerId, using the plain execute overload without an HttpSetting.
	 */
	public static void queryPeisongData(Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz =new JSONObject();
			biz.put("optCode", "getDealerAreaListByDealerId");
			biz.put("dId",  SPUtil.getString(Constants.SP_DEALER_DID));
			biz.put("type", "app");
			JSONObject reqJson =RequestUtil.RequestProtocol("dealer.frame.dealer", biz);
			HttpRequest.execute(reqJson, "http://203.0.113.10:8080/control/BusinessServlet",
					new HttpRequest.RequestListener() {

						@Override
						public void onComplete(JSONObject json) {
							if (json != null) {
								completeListener.onHttpComplete(1, json);
							} else {
								completeListener.onHttpComplete(0, null);
							}
						}
					},ctx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
