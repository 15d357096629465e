/*
 * Coordinates the app-update flow through static state. init stores the activity, version name,
 * APK path, anchor layout id and server JSON; showUpdataDialog later reads them to build a
 * MyVersionDialog. Confirming starts downLoadApk, which streams the APK on a background thread
 * while a MyProgressDialog shows progress. A finished download is sent to the static handler,
 * which hands the file to the package installer. Declining runs launcher, which waits briefly,
 * logs in again with stored credentials when possible, and routes to a guide, registration, login
 * or main screen. checkUpdateForce is a separate query that reports its JSON result through a
 * completion listener.
 */
package com.evvetra.cloudorder.base.widget.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseApplication;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.guide.GuideNewActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.NetworkUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSubmitSuccActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSuccActivity;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateDao {

    /**
     * Public and static so the progress dialog's cancel callback can close the version popup it
     * came from; each showUpdataDialog call replaces it.
     */
    public static MyVersionDialog dlg;

    /**
     * Message codes for handler; only DOWN_ERROR and DOWNLOAD_FINISH lead to any action.
     */
    private static final int GET_UNDATAINFO_ERROR = 2;
    private static final int SDCARD_NOMOUNTED = 3;
    private static final int DOWN_ERROR = 4;
    private static final int DOWNLOAD_FINISH = 5;
    /**
     * Written by the download thread and read by handler when DOWNLOAD_FINISH arrives.
     */
    private static File file;
    /**
     * True means keep reading. The cancel button clears it on the UI thread and the download loop
     * reads it after each chunk, so volatile makes the change visible across the two threads.
     */
    private static volatile boolean cancelUpdate = true;
    private static Activity mact;
    private static JSONObject mresult;
    private static String mversonUrl;
    private static String mversionName;
    private static int mlayoutId;

    /**
     * Must be called before showUpdataDialog or downLoadApk, since both read only these static
     * fields.
     */
    public static void init(Activity act, String versionName, String versonUrl, int layoutId, JSONObject result){
        mact=act;
        mversionName=versionName;
        mversonUrl=versonUrl;
        mlayoutId=layoutId;
        mresult=result;
    }

    /**
     * Sends a queryStoreOrderRuleById request with orderRuleId 30, wrapped by
     * RequestUtil.RequestProtocol under "auto.frame.base".
     */
    public static void checkUpdateForce(Context ctx,final HttpCompleteListener completeListener){
        try {
            JSONObject biz = new JSONObject();
            biz.put("optCode", "queryStoreOrderRuleById");
            biz.put("orderRuleId", 30);
            JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
            String URL = "http://203.0.113.10:8080/control/BusinessServlet";
            HttpRequest.RequestListener requestListener =new HttpRequest.RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    // A result reports what 1 with the JSON; a null result reports what 0 with
                    // null.
                    if(result != null){
                        completeListener.onHttpComplete(1,result);
                    }else{
                        completeListener.onHttpComplete(0,null);
                    }
                }
            };
            HttpSetting httpSetting=new HttpSetting(6000,false);
            HttpRequest.execute(reqJson, URL,requestListener,ctx,httpSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new popup from the stored server JSON and shows it at mlayoutId inside mact.
     */
    public static void showUpdataDialog() {
        dlg=new MyVersionDialog(mresult, mact, mlayoutId, new MyVersionDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI() {
                // The confirm button starts the APK download in the stored activity.
                downLoadApk(mact);
            }
            @Override
            public void cancelPriority() {
                // The close button skips the update and goes on to normal startup routing.
                launcher(mact);
            }
        });
        dlg.show();
    }

    /**
     * Routes the user after the update is declined, 1500 ms after the call. When the guide flag is
     * set, each route opens GuideNewActivity with a type extra for that route (1 to 7); otherwise
     * it opens the route's own screen. In most branches act is finished so it does not stay behind
     * the new screen.
     */
    private static void launcher(final Activity act) {
        // Read once, before the delay; the stored value defaults to true, so a missing entry sends
        // every route through GuideNewActivity.
        boolean flag= SPUtil.getBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION,true);
        // The no-argument Handler binds to the calling thread's looper, so launcher has to be
        // called on a looper thread such as the UI thread it is reached from.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Logged-in users with a network connection are logged in again; logged-in users
                // without a connection and logged-out users both go to guide type 7 or
                // LoginActivity.
                if (MineHelper.isUserLogin()) {
                    if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
                        // Uses the remembered login and password from SPUtil.
                        MineRequest.doLogin(SPUtil.getString(Constants.SP_REMEMBER_LOGIN), SPUtil.getString(Constants.SP_REMEMBER_LOGIN_PASSWORD), "1", "", new HttpCompleteListener() {
                            @Override
                            public void onHttpComplete(int what, Object obj) {
                                try {
                                    // A reply with what other than 1 matches neither branch, so
                                    // act stays on screen.
                                    if (what == 1) {
                                        if (obj == null) {
                                            // A null result shows a fixed failure message; its
                                            // button clears the stored user id, name and token,
                                            // marks the user logged out, broadcasts the logout
                                            // action and reopens LoginActivity with CLEAR_TOP.
                                            ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act, "网络请求失败", "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {
                                                @Override
                                                public void refreshPriorityUI() {
                                                    SPUtil.putString(Constants.SP_LOGIN_USERID, "");
                                                    SPUtil.putString(Constants.SP_LOGIN_USERNAME, "");
                                                    SPUtil.putString(Constants.SP_LOGIN_UUIDTOKEN, "");
                                                    MineHelper.setUserLoginSp(false);
                                                    Intent intent = new Intent("com.evvetra.core.mine.logout");
                                                    act.sendBroadcast(intent);
                                                    Intent intent1 = new Intent(act, LoginActivity.class);
                                                    // CLEAR_TOP removes activities above an existing
                                                    // LoginActivity instead of stacking a second one.
                                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    act.startActivity(intent1);
                                                    act.finish();
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            JSONObject result = (JSONObject) obj;
                                            if (result != null) {
                                                int returncode = result.optInt("returnCode");
                                                // returnCode is read as an int here and as a string
                                                // at the dealer step; optString turns a numeric 1
                                                // into "1", so both checks accept the same value.
                                                if (returncode == 1) {
                                                    JSONObject data = result.optJSONObject("data");
                                                    // With no data object the flow stops here and act
                                                    // stays on screen.
                                                    if (data != null) {
                                                        // A second request fetches the dealer profile for
                                                        // the user id returned by the login.
                                                        MineRequest.selectDealerInfoByUserId(data.optString("userId"), act, new HttpCompleteListener() {
                                                            @Override
                                                            public void onHttpComplete(int what, Object obj) {
                                                                JSONObject result = (JSONObject) obj;
                                                                if (result != null) {
                                                                    String returnCode = result.optString("returnCode");
                                                                    if ("1".equals(returnCode)) {
                                                                        JSONObject data = result.optJSONObject("data");
                                                                        if (data != null) {
                                                                            // Runs before SP_USER_PHONE is overwritten below, so
                                                                            // the analytics sign-in uses the phone number stored
                                                                            // earlier.
                                                                            MobclickAgent.onProfileSignIn(SPUtil.getString(Constants.SP_USER_PHONE));
                                                                            JSONObject user = data.optJSONObject("userInfo");
                                                                            int dAuditStatus = data.optInt("dAuditStatus");
                                                                            int dModifyAuditStatus = data.optInt("dModifyAuditStatus");
                                                                            // An empty object stands in for a missing dealer, so
                                                                            // the dealer fields below are stored as empty
                                                                            // strings rather than failing.
                                                                            JSONObject dealer = data.optJSONObject("dealerDto");
                                                                            if (dealer == null) {
                                                                                dealer = new JSONObject();
                                                                            }
                                                                            // Stores the fresh profile in SPUtil, where other
                                                                            // screens read it; the same mobile number is kept as
                                                                            // the remembered login, the username and the phone.
                                                                            SPUtil.putString(Constants.SP_REMEMBER_LOGIN, user.optString("userMobile"));
                                                                            SPUtil.putString(Constants.SP_LOGIN_USERID, user.optString("userId"));
                                                                            SPUtil.putString(Constants.SP_LOGIN_USERNAME, user.optString("userMobile"));
                                                                            SPUtil.putInt(Constants.SP_USER_TYPE, user.optInt("userType"));
                                                                            SPUtil.putString(Constants.SP_USER_PID, user.optString("userPid"));
                                                                            SPUtil.putString(Constants.SP_USER_PHONE, user.optString("userMobile"));
                                                                            SPUtil.putString(Constants.SP_USER_PIC, user.optString("userImgId"));
                                                                            SPUtil.putString(Constants.SP_LOGIN_USERTRUENAME, user.optString("userTrueName"));
                                                                            // The token is reset to empty on every successful
                                                                            // re-login.
                                                                            SPUtil.putString(Constants.SP_LOGIN_UUIDTOKEN, "");
                                                                            SPUtil.putString(Constants.SP_USER_LEVEL, dealer.optString("dlLevelName"));
                                                                            SPUtil.putString(Constants.SP_DEALER_LEVEL, dealer.optString("dLevel"));
                                                                            SPUtil.putString(Constants.SP_DEALER_DID, dealer.optString("dId"));
                                                                            SPUtil.putString(Constants.SP_DEALER_TOP, dealer.optString("dlTopDealerStatus"));
                                                                            SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
                                                                            SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);
                                                                            // Set only after every profile field is written, so
                                                                            // the logged-in flag is never on with a half-filled
                                                                            // profile from this path.
                                                                            MineHelper.setUserLoginSp(true);
                                                                            // Route table: userType 3 goes to guide 6 or the
                                                                            // main screen. Otherwise dAuditStatus decides: 3
                                                                            // with userRegStatus "1" goes to guide 1 or the main
                                                                            // screen, 3 with any other status goes to guide 2 or
                                                                            // RegisterSuccActivity, and 1 goes to guide 3 or
                                                                            // RegisterDateActivity. Any other dAuditStatus is
                                                                            // split by dModifyAuditStatus. Example: userType 2,
                                                                            // dAuditStatus 1 and flag false open
                                                                            // RegisterDateActivity with type 1.
                                                                            if (3 == user.optInt("userType")) {
                                                                                if(flag){
                                                                                    Intent intent = new Intent(act, GuideNewActivity.class);
                                                                                    intent.putExtra("type", 6);
                                                                                    act.startActivity(intent);
                                                                                    act.finish();
                                                                                }else {
                                                                                    // The login broadcast is sent before the main screen
                                                                                    // opens, so receivers learn of the login first.
                                                                                    Intent intent = new Intent("com.evvetra.core.mine.login");
                                                                                    act.sendBroadcast(intent);
                                                                                    Intent intent2=new Intent(act, MineMainActivity.class);
                                                                                    act.startActivity(intent2);
                                                                                    act.finish();
                                                                                }
                                                                            } else {
                                                                                // Audit status 3 is then split by userRegStatus,
                                                                                // read as a string and compared with "1".
                                                                                if (dAuditStatus == 3) {
                                                                                    if ("1".equals(user.optString("userRegStatus"))) {
                                                                                        if(flag){
                                                                                            Intent intent = new Intent(act, GuideNewActivity.class);
                                                                                            intent.putExtra("type", 1);
                                                                                            act.startActivity(intent);
                                                                                            act.finish();
                                                                                        }else {
                                                                                            Intent intent = new Intent("com.evvetra.core.mine.login");
                                                                                            act.sendBroadcast(intent);
                                                                                            Intent intent2=new Intent(act, MineMainActivity.class);
                                                                                            act.startActivity(intent2);
                                                                                            act.finish();
                                                                                        }
                                                                                    } else {
                                                                                        if(flag){
                                                                                            Intent intent = new Intent(act, GuideNewActivity.class);
                                                                                            intent.putExtra("type", 2);
                                                                                            act.startActivity(intent);
                                                                                            act.finish();
                                                                                        }else {
                                                                                            Intent intent2 = new Intent(act, RegisterSuccActivity.class);
                                                                                            act.startActivity(intent2);
                                                                                            act.finish();
                                                                                        }
                                                                                    }
                                                                                } else if (dAuditStatus == 1) {
                                                                                    if(flag){
                                                                                        Intent intent = new Intent(act, GuideNewActivity.class);
                                                                                        intent.putExtra("type", 3);
                                                                                        act.startActivity(intent);
                                                                                        act.finish();
                                                                                    }else {
                                                                                        Intent intent2 = new Intent(act, RegisterDateActivity.class);
                                                                                        intent2.putExtra("type", 1);
                                                                                        act.startActivity(intent2);
                                                                                        act.finish();
                                                                                    }

                                                                                } else {
                                                                                    // Reached when dAuditStatus is neither 3 nor 1; a
                                                                                    // dModifyAuditStatus of 1 leads to the same
                                                                                    // RegisterDateActivity screen as dAuditStatus 1,
                                                                                    // while any other value leads to
                                                                                    // RegisterSubmitSuccActivity.
                                                                                    if (dModifyAuditStatus == 1) {
                                                                                        if(flag){
                                                                                            Intent intent2 = new Intent(act, GuideNewActivity.class);
                                                                                            intent2.putExtra("type", 4);
                                                                                            act.startActivity(intent2);
                                                                                            act.finish();
                                                                                        }else {
                                                                                            Intent intent2 = new Intent(act, RegisterDateActivity.class);
                                                                                            intent2.putExtra("type", 1);
                                                                                            act.startActivity(intent2);
                                                                                            act.finish();
                                                                                        }

                                                                                    } else {
                                                                                        if(flag){
                                                                                            Intent intent2 = new Intent(act, GuideNewActivity.class);
                                                                                            intent2.putExtra("type", 5);
                                                                                            act.startActivity(intent2);
                                                                                            act.finish();
                                                                                        }else {
                                                                                            Intent intent2 = new Intent(act, RegisterSubmitSuccActivity.class);
                                                                                            act.startActivity(intent2);
                                                                                            act.finish();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        // A dealer reply whose returnCode is not "1" goes to
                                                                        // LoginActivity without clearing the stored login.
                                                                        Intent intent = new Intent(act, LoginActivity.class);
                                                                        act.startActivity(intent);
                                                                        act.finish();
                                                                    }
                                                                } else {
                                                                    // A null dealer reply shows a short toast and then
                                                                    // goes to LoginActivity.
                                                                    Toast.makeText(act, "网络请求失败", Toast.LENGTH_SHORT).show();
                                                                    Intent intent = new Intent(act, LoginActivity.class);
                                                                    act.startActivity(intent);
                                                                    act.finish();
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    // A failed login shows the server's rmk text; its
                                                    // button performs the same logout and return to
                                                    // LoginActivity as the failure dialog above.
                                                    ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act, result.optString("rmk"), "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {
                                                        @Override
                                                        public void refreshPriorityUI() {
                                                            SPUtil.putString(Constants.SP_LOGIN_USERID, "");
                                                            SPUtil.putString(Constants.SP_LOGIN_USERNAME, "");
                                                            SPUtil.putString(Constants.SP_LOGIN_UUIDTOKEN, "");
                                                            MineHelper.setUserLoginSp(false);
                                                            Intent intent=new Intent("com.evvetra.core.mine.logout");
                                                            act.sendBroadcast(intent);
                                                            Intent intent1 = new Intent(act, LoginActivity.class);
                                                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            act.startActivity(intent1);
                                                            act.finish();
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Exceptions raised in this login callback are only logged,
                                    // and act stays on screen.
                                    e.printStackTrace();
                                }
                            }
                        }, act, false);
                    } else {
                        // Without a connection no re-login is tried, so this branch matches the
                        // logged-out one below.
                        if(flag){
                            Intent intent = new Intent(act, GuideNewActivity.class);
                            intent.putExtra("type", 7);
                            act.startActivity(intent);
                            act.finish();
                        }else {
                            Intent register = new Intent(act, LoginActivity.class);
                            act.startActivity(register);
                            act.finish();
                        }
                    }
                } else {
                    if(flag){
                        Intent intent = new Intent(act, GuideNewActivity.class);
                        intent.putExtra("type", 7);
                        act.startActivity(intent);
                        act.finish();
                    }else {
                        Intent register = new Intent(act, LoginActivity.class);
                        act.startActivity(register);
                        act.finish();
                    }
                }
            }
        },1500);
    }

    /**
     * Created when the class loads and bound to that thread's looper; the download thread posts
     * here. SDCARD_NOMOUNTED and GET_UNDATAINFO_ERROR are received but do nothing.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDCARD_NOMOUNTED:
                    break;
                case GET_UNDATAINFO_ERROR:
                    break;
                case DOWN_ERROR:
                    // A failed download ends the whole process.
                    System.exit(0);
                    break;
                case DOWNLOAD_FINISH:
                    // Installs the file that getFileFromServer published just before it sent this
                    // message.
                    installApk(file);
                    mact.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts a download of mversonUrl. The progress dialog's cancel button closes the version
     * popup, clears cancelUpdate so the read loop stops after its current chunk, and finishes
     * mact.
     */
    public static void downLoadApk(Context mContext) {
        final MyProgressDialog pd = new MyProgressDialog(mContext, R.style.UpdateVersion, new MyProgressDialog.IDialogOnclickInterface() {
            @Override
            public void leftOnclick(View view) {
                dlg.close();
                cancelUpdate =false;
                mact.finish();
            }
        });
        // Taps outside do not close it, so the cancel button is the only way to stop the download
        // from the dialog.
        pd.setCanceledOnTouchOutside(false);
        // Reset before each download so a cancel from an earlier attempt does not end this one at
        // once.
        cancelUpdate = true;
        // Without mounted external storage the method returns before showing any dialog; the
        // posted message is ignored by handler.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Message msg = new Message();
            msg.what = SDCARD_NOMOUNTED;
            handler.sendMessage(msg);
            return;
        }
        // Shown before the thread starts because show() runs onCreate, which creates the handler
        // that setDProgress needs.
        pd.show();
        // The network read and file write run off the UI thread.
        new Thread() {
            public void run() {
                try {
                    // On a cancel the partly written file is also stored in the static field, but
                    // no install message is sent for it.
                    file = getFileFromServer(mversonUrl, pd);
                    pd.dismiss();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Hands the APK to the system installer with an ACTION_VIEW intent of the package-archive MIME
     * type and a file Uri, then exits the process so the installer can replace the app.
     */
    private static void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mact.startActivity(intent);
        System.exit(0);
    }

    /**
     * Downloads path, resolved through HttpSetting.server, into an external-storage file while
     * reporting progress to pd. It returns null when storage is not mounted and the file
     * otherwise, even after a cancel. Only a full read publishes the file and sends
     * DOWNLOAD_FINISH.
     */
    private static File getFileFromServer(String path, MyProgressDialog pd) throws Exception {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(HttpSetting.server(path));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            boolean finished = false;
            File file;
            try {
                // The timeout is set before getContentLength, which is the call that opens the
                // connection.
                conn.setConnectTimeout(5000);
                // getContentLength gives -1 when the server sends no length; setDMax then keeps K
                // and dMax becomes negative.
                pd.setDMax(conn.getContentLength());
                is = conn.getInputStream();
                // Saved as the version name plus ".apk" at the root of external storage, replacing
                // any file with that name.
                file = new File(Environment.getExternalStorageDirectory(), mversionName + ".apk");
                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(is);
                int total = 0;
                // Reads 1024 bytes at a time; a 3 MB file takes about 3072 reads, each calling
                // setDProgress, but the dialog redraws only when the whole percent changes.
                byte[] buffer = new byte[1024];
                // Install is only triggered once the stream ends; a cancel stops without it
                do {
                    int len = is.read(buffer);
                    // read returns -1 at end of stream, which is the only way finished becomes
                    // true.
                    if (len <= 0) {
                        finished = true;
                        break;
                    }
                    // total is an int, so byte counts are held in an int.
                    total += len;
                    pd.setDProgress(total);
                    fos.write(buffer, 0, len);
                } while (cancelUpdate);
            } finally {
                // The nested finally blocks make each close run even when an earlier close throws,
                // and disconnect always runs last.
                try {
                    if (fos != null) fos.close();
                } finally {
                    try {
                        if (bis != null) bis.close();
                        if (is != null) is.close();
                    } finally {
                        conn.disconnect();
                    }
                }
            }
            if (finished) {
                // Assigned before the message is sent, so the handler reads the completed file.
                VersionUpdateDao.file = file;
                handler.sendEmptyMessage(DOWNLOAD_FINISH);
            }
            return file;
        } else {
            return null;
        }
    }
}
