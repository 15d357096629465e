/*
 * Receives the WeChat SDK callback after an authorization request, trades the returned code for
 * openid and unionid, stores them, reports them to the business server, and announces the result
 * by broadcast. onCreate and onNewIntent hand the intent to IWXAPI.handleIntent, which delivers
 * the result through onResp. A successful SendAuth response saves its code and runs the netWork
 * runnable on a new thread. The broadcast action chosen depends on the preference value
 * "scan_weixin_grand_type" (0 to 3); any other value sends no outcome broadcast.
 */
package com.evvetra.cloudorder.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Common;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // 填写从微信平台申请的APP_ID; APP_SECRET --> 与App ID对应

    private final static String APP_ID = Common.WX_APPID;
    /**
     * Sent as the secret query parameter of the token exchange, together with APP_ID.
     */
    private final static String APP_SECRET = Common.APP_SECRET;
    private IWXAPI api;
    /**
     * Written in onResp before the worker thread starts, so the runnable always reads the code of
     * the response that launched it.
     */
    private String code;
    /**
     * Gives the anonymous callbacks this activity as the Context for the server report.
     */
    private Activity act;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wxentry);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // The SDK reads the launch intent and reports the authorization result back through onResp
        // on this handler.
        api.handleIntent(getIntent(), this);
        act = this;
        // Tapping the root layout simply closes the activity without sending any broadcast.
        findViewById(R.id.ll_wxmain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 用授权code换取openid/unionid并上报服务端
    Runnable netWork = new Runnable() {
        @Override
        public void run() {
            // The authorization code from onResp is exchanged here for the token response, which
            // carries openid and unionid.
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + APP_ID + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
            HttpGet getToken = new HttpGet(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            boolean exchanged = false;

            try {
                HttpResponse httpResponse = httpClient.execute(getToken);
                // For any status other than 200, parsing is skipped and exchanged stays false, so
                // the finally block sends the ungranted broadcast.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject object = new JSONObject(strResult);
                    String openid = object.optString("openid");
                    String unionid = object.optString("unionid");

                    SPUtil.putString(Constants.SP_USER_OPEN_ID, openid);
                    SPUtil.putString(Constants.SP_USER_UNION_ID, unionid);
                    // The flag is set before the server report, so a later server-side rejection
                    // is signalled by the listener branches below, not by sendUngrantedBroadcast.
                    exchanged = true;
                    MineRequest.updateBaseUserWeiXinOpenIdInfoByUserId(act, SPUtil.getString(Constants.SP_LOGIN_USERID), openid, unionid, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object response) {
                            // If the report fails or returns null, nothing is broadcast, not even
                            // the refresh action.
                            if (what == 1 && response != null) {
                                JSONObject json = (JSONObject) response;
                                // returnCode 1 means granted, 101 means not agreed, 102 means
                                // already bound (with the server's "rmk" text as the warning
                                // extra), and -1 is only logged; each outcome action is chosen by
                                // the stored grant type.
                                if (json.optInt("returnCode",0) == 1) {
                                    if(SPUtil.getInt("scan_weixin_grand_type",0) == 0){
                                        sendBroadcast(new Intent("scan_weixin_granted"));
                                    }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 1){
                                        //操作之微信授权成功
                                        sendBroadcast(new Intent("scan_weixin_operate_granted"));
                                    }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 2){
                                        sendBroadcast(new Intent("scan_weixin_bind_granted"));
                                    }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 3){
                                        sendBroadcast(new Intent("scan_weixin_index_bind_granted"));
                                    }
                                } else if(json.optInt("returnCode",0) == 101){
                                    if(SPUtil.getInt("scan_weixin_grand_type",0) == 0){
                                        sendBroadcast(new Intent("scan_weixin_unagree"));
                                    }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 1){
                                        //微信授权失败
                                        sendBroadcast(new Intent("scan_weixin_operate_unagree"));
                                    }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 2){
                                        sendBroadcast(new Intent("scan_weixin_bind_unagree"));
                                    }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 3){
                                        sendBroadcast(new Intent("scan_weixin_index_bind_unagree"));
                                    }
                                }else if(json.optInt("returnCode",0) == 102){
                                    // For 102 only types 0, 2 and 3 send a broadcast; type 1 gets
                                    // none apart from the refresh below.
                                    if(SPUtil.getInt("scan_weixin_grand_type",0) == 2){
                                        Intent intent = new Intent("scan_weixin_code_binded");
                                        intent.putExtra("warn",json.optString("rmk"));
                                        sendBroadcast(intent);
                                    }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 3 || SPUtil.getInt("scan_weixin_grand_type",0) == 0){
                                        Intent intent = new Intent("scan_index_weixin_code_binded");
                                        intent.putExtra("warn",json.optString("rmk"));
                                        sendBroadcast(intent);
                                    }
                                } else if(json.optInt("returnCode",0) == -1){
                                    Log.i("devlog","参数错误");
                                }
                                // Sent for every returnCode, including unknown ones, whenever a
                                // non-null response came back.
                                sendBroadcast(new Intent("com.evvetra.business.weixin.refresh"));
                            }
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on every caught exception, so the client's connections are
                // always released before the activity finishes.
                httpClient.getConnectionManager().shutdown();
                // Covers a non-200 status, an IOException and a JSONException, so the waiting
                // screen always gets a failure signal.
                if (!exchanged) {
                    sendUngrantedBroadcast();
                }
                finish();
            }
        }

    };

    /**
     * Uses the same type-to-action mapping as the failure branch of onResp.
     */
    private void sendUngrantedBroadcast() {
        int type = SPUtil.getInt("scan_weixin_grand_type", 0);
        if (type == 0) {
            sendBroadcast(new Intent("scan_weixin_ungranted"));
        } else if (type == 1) {
            sendBroadcast(new Intent("scan_weixin_operate_ungranted"));
        } else if (type == 2) {
            sendBroadcast(new Intent("scan_weixin_bind_ungranted"));
        } else if (type == 3) {
            sendBroadcast(new Intent("scan_weixin_index_bind_ungranted"));
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
            // errCode 0 is success; any other code sends the ungranted broadcast for the stored
            // type and closes the activity.
            if (newResp.errCode == 0) {
                code = newResp.code;
                // The token exchange is a blocking network call, which Android does not allow on
                // the main thread, so it runs on its own thread.
                new Thread(netWork).start();
            }else{
                if(SPUtil.getInt("scan_weixin_grand_type",0) == 0){
                    sendBroadcast(new Intent("scan_weixin_ungranted"));
                }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 1){
                    //操作之微信授权失败
                    sendBroadcast(new Intent("scan_weixin_operate_ungranted"));
                }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 2){
                    sendBroadcast(new Intent("scan_weixin_bind_ungranted"));
                }else if(SPUtil.getInt("scan_weixin_grand_type",0) == 3){
                    sendBroadcast(new Intent("scan_weixin_index_bind_ungranted"));
                }
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one, not the intent
        // that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        // The activity closes right after dispatch; if authorization succeeded, the worker thread
        // started in onResp goes on to finish the exchange.
        finish();
    }
}
