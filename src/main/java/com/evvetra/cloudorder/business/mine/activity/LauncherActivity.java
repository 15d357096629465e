/*
 * Shows the launch screen and decides where the app goes next. On creation it logs a startup
 * analytics event, asks the server for update info, schedules navigation 1.5 seconds later, and
 * refreshes the local address table if it is more than a day old. Navigation for a stored login
 * first logs in again with the remembered credentials, then loads dealer info, copies the profile
 * into preferences and picks a screen from the user type, audit statuses, registration status and
 * guide flag. The update callbacks fill the date and version fields, which
 * onRequestPermissionsResult reads later. citySeq and AreaSeq hold running counters while the
 * address download is converted.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.BaseApplication;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.NetworkUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.base.widget.update.VersionUpdateDao;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.dao.AddressDao;
import com.evvetra.cloudorder.business.mine.model.Address;
import com.evvetra.cloudorder.business.mine.request.AddressRequest;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.operate.request.OperateRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 启动页

public class LauncherActivity extends BaseActivity {

    /**
     * Set to this activity before super.onCreate, so the anonymous callbacks below can use it as
     * their Context and call finish on it.
     */
    private Activity act;
    /**
     * Holds the "data" object of the latest update-info response, written by getUpdate and
     * checkUpdate and passed to VersionUpdateDao.init. It stays null until a response with data
     * arrives.
     */
    private JSONObject date;
    /**
     * Holds nextVersionNum from the update response, or 0 when it is missing. It is compared with
     * BaseApplication.version and shown with a "V" prefix in the update dialog.
     */
    private int version;
    /**
     * Maps each city's parent id to the seq its next city will get. For example, after two cities
     * under parent P it holds P→2, so the third city gets seq 2.
     */
    private Map<String, Integer> citySeq = new ArrayMap<>();
    /**
     * Works like citySeq, but for districts: it is keyed by the parent id of each level-2 item and
     * counts that parent's districts.
     */
    private Map<String, Integer> AreaSeq = new ArrayMap<>();

    /**
     * Starts everything from one place. getUpdate and launcher both start asynchronous work and
     * return at once, so initAddress runs before either finishes. Navigation does not wait for the
     * address download or the update check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Records a "StartUp" event with the analytics agent.
        MobclickAgent.onEvent(act, "StartUp");//友盟

        // Its result only stores the update fields and the forced-upgrade status in preferences.
        // It does not block or redirect navigation.
        getUpdate();

        // Navigation is posted with a 1500 ms delay and runs even if the address download or
        // update check has not answered yet.
        launcher();

        // Any exception from table creation, the query or the delete is caught and dropped, so a
        // database failure does not stop the launch.
        try {
            initAddress();
        } catch (Exception e) {
            //数据库创建失败抛出异常
        }
        // Resets the fast-entry preference to 0 on every launch.
        SPUtil.putInt(Constants.SP_USER_FAST_ENTRY, 0);
    }

    /**
     * Makes sure the address table exists, then checks the newest createtime. If that is more than
     * 86400 seconds (one day) old, it empties the table and downloads the full area list. Each
     * item becomes an Address with a level type and a sibling order (seq). Rows are then inserted
     * in batches of 100.
     */
    private void initAddress() throws Exception {
        final AddressDao dao = new AddressDao();
        final SQLiteDatabase db = BaseDBHelper.getDatabase();
        // Columns: aid and apid hold the server's area id and parent id, type holds the level (0,
        // 1 or 2), seq holds the order among siblings, and createtime is in seconds.
        db.execSQL("create table if not exists address (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " aid TEXT,apid TEXT,name TEXT,createtime INTEGER,type INTEGER,seq INTEGER)");
        // Compared in seconds below, because createtime is stored as currentTimeMillis / 1000.
        long maxTime = dao.queryMaxCreateTime(db);
        // Example: if the newest row is 90000 seconds old, 90000 > 86400, so the table is
        // reloaded. If it is 3600 seconds old, nothing happens.
        if ((System.currentTimeMillis() / 1000) - maxTime > 86400) {//超过一天重新下载
            // Rows are deleted before the request is sent, so if the download fails the table
            // stays empty until a later download succeeds.
            dao.deleteAllAddress(db);
            AddressRequest.getAllAddress(act, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    // what == 1 with a non-null object marks a successful HTTP reply. Any other
                    // reply is ignored, leaving the table empty.
                    if (what == 1 && obj != null) {
                        JSONObject result = (JSONObject) obj;
                        // returnCode 1 is the server's success code. A missing code reads as 0 and
                        // is skipped.
                        if (result.optInt("returnCode", 0) == 1) {
                            JSONArray data = result.optJSONArray("data");
                            List<Address> list = new ArrayList<Address>();
                            // j counts the provinces seen so far, so provinces get seq 0, 1, 2 …
                            // in the order they arrive in the response.
                            for (int i = 0, j = 0; i < data.length(); i++) {
                                Address address = new Address();
                                JSONObject item = data.optJSONObject(i);
                                if (item.optInt("areaLevel") == 0) {//省
                                    address.setSeq(j);//省名排序
                                    address.setType(0);
                                    j++;
                                } else if (item.optInt("areaLevel") == 1) {//市
                                    // For a city, the counter for its parent id gives its seq. The
                                    // first city of a parent gets 0 and sets the counter to 1.
                                    // Each later city takes the current value and adds one.
                                    // Example: three cities under P get 0, 1, 2, leaving P→3.
                                    address.setType(1);
                                    // The counter is only ever stored as 1 or more, so in practice
                                    // the null check decides which branch runs.
                                    if (citySeq.get(item.optString("areaParentId")) != null && citySeq.get(item.optString("areaParentId")) != 0) {
                                        address.setSeq(citySeq.get(item.optString("areaParentId")));//市排序
                                        citySeq.put(item.optString("areaParentId"), citySeq.get(item.optString("areaParentId")) + 1);
                                    } else {
                                        address.setSeq(0);//市排序
                                        citySeq.put(item.optString("areaParentId"), 1);
                                    }
                                } else if (item.optInt("areaLevel") == 2) {//县或区
                                    // Districts use the same counting scheme as cities, with
                                    // AreaSeq keyed by their parent id. Items whose areaLevel is
                                    // not 0, 1 or 2 get no type or seq here but are still stored.
                                    address.setSeq(0);
                                    address.setType(2);
                                    if (AreaSeq.get(item.optString("areaParentId")) != null && AreaSeq.get(item.optString("areaParentId")) != 0) {
                                        address.setSeq(AreaSeq.get(item.optString("areaParentId")));//县排序
                                        AreaSeq.put(item.optString("areaParentId"), AreaSeq.get(item.optString("areaParentId")) + 1);
                                    } else {
                                        address.setSeq(0);
                                        AreaSeq.put(item.optString("areaParentId"), 1);
                                    }
                                }
                                // Every row gets the same download time in seconds, and
                                // queryMaxCreateTime reads it back on the next launch.
                                address.setCreateDate(System.currentTimeMillis() / 1000);
                                address.setName(item.optString("areaName"));
                                address.setAid(item.optString("areaId"));
                                address.setApid(item.optString("areaParentId"));
                                list.add(address);
                            }
                            // Splits the rows into inserts of at most 100. Example: 250 addresses
                            // give two inserts of 100 inside the loop, then one of 50 after it.
                            List<Address> temp = new ArrayList<Address>();
                            for (Address address : list) {
                                temp.add(address);
                                if (temp.size() == 100) {
                                    dao.insertAddr(temp, db);
                                    temp = new ArrayList<Address>();
                                }
                            }
                            // Writes the remainder that did not fill a batch of 100.
                            if (temp.size() > 0) {
                                dao.insertAddr(temp, db);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the same update-info request as getUpdate, but acts on the answer. When versionSwitch
     * is 2 and the server version is newer than the installed one, it shows the update dialog,
     * first requesting storage write permission if that is denied. In every other case that has
     * data, it calls launcher. A permission request continues in onRequestPermissionsResult under
     * request code 8.
     */
    private void checkUpdate() {
        OperateRequest.queryAppUpdateVersionInfo("luotuobang", "android", BaseApplication.versionName, "" + BaseApplication.version,
                new HttpCompleteListener() {
                    @Override
                    public void onHttpComplete(int what, Object obj) {
                        if (what == 1 && obj != null) {
                            JSONObject result = (JSONObject) obj;
                            if (result.optInt("returnCode", 0) == 1) {
                                // Kept in the field so onRequestPermissionsResult can pass the
                                // same data to the update dialog.
                                date = result.optJSONObject("data");
                                if (date == null) {
                                    // A successful reply without data means there is no update
                                    // info, so normal navigation starts.
                                    launcher();
                                } else {
                                    int versionSwitch = date.optInt("versionSwitch");//2为打开
                                    version = date.optInt("nextVersionNum", 0);//服务器的最高版本
                                    String downLoadUrl = date.optString("androidDownLoadURL");
                                    if (versionSwitch == 2) {
                                        // Example: installed version 12 and nextVersionNum 13 lead
                                        // to the dialog. If nextVersionNum is 12, launcher runs
                                        // instead.
                                        if (version > BaseApplication.version) {
                                            // Downloading the update needs write access to
                                            // external storage. Request code 8 ties this request
                                            // to the case in onRequestPermissionsResult.
                                            if (act.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                                            } else {
                                                try {
                                                    // Builds the dialog with the "V"-prefixed version
                                                    // label, the download URL, the rl_launcher container
                                                    // and the raw response data. Any exception from
                                                    // building or showing it is swallowed.
                                                    VersionUpdateDao.init(act, "V" + version, downLoadUrl, R.id.rl_launcher, date);
                                                    VersionUpdateDao.showUpdataDialog();
                                                } catch (Exception e) {
                                                }
                                            }
                                        } else {
                                            launcher();
                                        }
                                    } else {
                                        launcher();
                                    }
                                }
                            }
                        }
                    }
                }, act);

    }

    /**
     * Reads the guide flag once, then after 1500 ms chooses the next screen. A user who is not
     * logged in, or is offline, goes to the guide (type 7) or to LoginActivity. A logged-in user
     * who is online is logged in again with the remembered account and password, and the replies
     * decide the destination.
     */
    private void launcher() {
        // Defaults to true, so the guide is shown when the preference has never been written. The
        // flag is captured before the delay and used by every branch below.
        final boolean flag = SPUtil.getBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION, true);
        // The Handler is created on the main thread in onCreate, so the Runnable runs there and
        // can start activities directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks the stored login state only, not whether the session is still valid on
                // the server.
                if (MineHelper.isUserLogin()) {
                    // Checks network through the application context. Without network, a logged-in
                    // user is routed the same way as a logged-out one.
                    if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
                        // Sends the remembered account and password with the fixed arguments "1"
                        // and "". This activity is passed in and the last argument is false.
                        MineRequest.doLogin(SPUtil.getString(Constants.SP_REMEMBER_LOGIN),
                                SPUtil.getString(Constants.SP_REMEMBER_LOGIN_PASSWORD), "1", "",
                                new HttpCompleteListener() {
                                    @Override
                                    public void onHttpComplete(int what, Object obj) {
                                        try {
                                            // Runs for a success code or for any null response. A
                                            // null response is treated as a network failure and
                                            // shows the dialog below.
                                            if (what == 1 || obj == null) {
                                                if (obj == null) {
                                                    // Confirming the dialog logs the user out: it clears
                                                    // the user id, name and token, sets login state to
                                                    // false, broadcasts the logout action, opens
                                                    // LoginActivity with CLEAR_TOP and finishes this
                                                    // screen.
                                                    ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act,
                                                            "网络请求失败", "我知道了",
                                                            new ConfirmSingleBtnDialog.PriorityListener() {
                                                                @Override
                                                                public void refreshPriorityUI() {
                                                                    SPUtil.putString(Constants.SP_LOGIN_USERID, "");
                                                                    SPUtil.putString(Constants.SP_LOGIN_USERNAME, "");
                                                                    SPUtil.putString(Constants.SP_LOGIN_UUIDTOKEN, "");
                                                                    MineHelper.setUserLoginSp(false);
                                                                    // Other receivers registered for this action can
                                                                    // react to the logout.
                                                                    act.sendBroadcast(new Intent(
                                                                            "com.evvetra.core.mine.logout"));
                                                                    Intent intent = new Intent(act, LoginActivity.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    act.startActivity(intent);
                                                                    finish();
                                                                }
                                                            });
                                                    dialog.show();
                                                } else {
                                                    JSONObject result = (JSONObject) obj;
                                                    if (result != null) {
                                                        int returncode = result.optInt("returnCode");
                                                        // returnCode 1 means the login was accepted, and the
                                                        // dealer info request follows. Any other code shows
                                                        // the server's rmk text in the same logout dialog.
                                                        if (returncode == 1) {
                                                            JSONObject data = result.optJSONObject("data");
                                                            if (data != null) {
                                                                // Uses the userId from the login reply. This second
                                                                // reply alone decides the final screen.
                                                                MineRequest.selectDealerInfoByUserId(data.optString("userId"), act,
                                                                        new HttpCompleteListener() {
                                                                            @Override
                                                                            public void onHttpComplete(int what, Object obj) {
                                                                                // Here returnCode is read as a string. org.json
                                                                                // turns a numeric 1 into "1", so a numeric and a
                                                                                // string code both match.
                                                                                JSONObject result = (JSONObject) obj;
                                                                                if (result != null) {
                                                                                    String returnCode = result.optString("returnCode");

                                                                                    if ("1".equals(returnCode)) {
                                                                                        JSONObject data = result.optJSONObject("data");
                                                                                        if (data != null) {
                                                                                            JSONObject user = data.optJSONObject("userInfo");
                                                                                            // Without userInfo no profile can be stored, so the
                                                                                            // user is sent to log in.
                                                                                            if (user == null) {
                                                                                                startActivity(new Intent(act, LoginActivity.class));
                                                                                                act.finish();
                                                                                                return;
                                                                                            }
                                                                                            // Links the analytics session to the user's mobile
                                                                                            // number.
                                                                                            MobclickAgent.onProfileSignIn(user.optString("userMobile"));//友盟
                                                                                            int dAuditStatus = data.optInt("dAuditStatus");
                                                                                            int dModifyAuditStatus = data.optInt("dModifyAuditStatus");
                                                                                            JSONObject dealer = data.optJSONObject("dealerDto");
                                                                                            // A missing dealerDto is replaced with an empty
                                                                                            // object, so the dealer preferences below are
                                                                                            // written as empty strings rather than throwing.
                                                                                            if (dealer == null) {
                                                                                                dealer = new JSONObject();
                                                                                            }


                                                                                            // The mobile number is written as the remembered
                                                                                            // login, the user name and the phone, so all three
                                                                                            // stay in step. The token is reset to "".
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_REMEMBER_LOGIN, user.optString("userMobile"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_LOGIN_USERID, user.optString("userId"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_LOGIN_USERNAME, user.optString("userMobile"));
                                                                                            SPUtil.putInt(
                                                                                                    Constants.SP_USER_TYPE, user.optInt("userType"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_USER_PID, user.optString("userPid"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_USER_PHONE, user.optString("userMobile"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_USER_PIC, user.optString("userImgId"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_LOGIN_USERTRUENAME, user.optString("userTrueName"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_LOGIN_UUIDTOKEN, "");
                                                                                            SPUtil.putString(Constants.SP_USER_LEVEL, dealer.optString("dlLevelName"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_DEALER_LEVEL, dealer.optString("dLevel"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_DEALER_DID, dealer.optString("dId"));
                                                                                            SPUtil.putString(
                                                                                                    Constants.SP_DEALER_TOP, dealer.optString("dlTopDealerStatus"));
                                                                                            SPUtil.putInt(
                                                                                                    Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
                                                                                            SPUtil.putInt(
                                                                                                    Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);

                                                                                            // Marks the user as logged in only after all profile
                                                                                            // fields are written.
                                                                                            MineHelper.setUserLoginSp(true);//设置状态为登录
                                                                                            // User type 3 goes to the guide (type 6) or, with
                                                                                            // the guide flag off, to the main screen after a
                                                                                            // login broadcast. Other types depend on
                                                                                            // dAuditStatus: 3 with userRegStatus "1" goes to
                                                                                            // guide 1 or main, and 3 otherwise to guide 2 or
                                                                                            // RegisterSuccActivity. Status 1 goes to guide 3 or
                                                                                            // RegisterDateActivity type 1. Any other status with
                                                                                            // dModifyAuditStatus 1 goes to guide 4 or
                                                                                            // RegisterDateActivity, and the rest to guide 5 or
                                                                                            // RegisterSubmitSuccActivity.
                                                                                            if (3 != user.optInt("userType")) {
                                                                                                // Example: userType 2, dAuditStatus 3, userRegStatus
                                                                                                // "1" and flag false lead to a login broadcast, then
                                                                                                // MineMainActivity.
                                                                                                if (dAuditStatus == 3) {
                                                                                                    if ("1".equals(user.optString("userRegStatus"))) {
                                                                                                        if (flag) {
                                                                                                            // The type extra records which branch chose the
                                                                                                            // guide. This file uses the values 1 to 7, one per
                                                                                                            // branch.
                                                                                                            Intent intent = new Intent(act, GuideActivity.class);
                                                                                                            intent.putExtra("type", 1);
                                                                                                            startActivity(intent);
                                                                                                            act.finish();
                                                                                                        } else {
                                                                                                            // Only the two routes into MineMainActivity send the
                                                                                                            // login broadcast.
                                                                                                            act.sendBroadcast(new Intent(
                                                                                                                    "com.evvetra.core.mine.login"));
                                                                                                            startActivity(new Intent(act, MineMainActivity.class));
                                                                                                            act.finish();
                                                                                                        }
                                                                                                    } else {
                                                                                                        if (flag) {
                                                                                                            Intent intent = new Intent(act, GuideActivity.class);
                                                                                                            intent.putExtra("type", 2);
                                                                                                            startActivity(intent);
                                                                                                            act.finish();
                                                                                                        } else {
                                                                                                            Intent register = new Intent(
                                                                                                                    act, RegisterSuccActivity.class);
                                                                                                            startActivity(register);
                                                                                                            act.finish();
                                                                                                        }
                                                                                                    }
                                                                                                } else {
                                                                                                    // Status 1 and a pending modification
                                                                                                    // (dModifyAuditStatus 1) both lead to
                                                                                                    // RegisterDateActivity with type 1 when the guide is
                                                                                                    // off.
                                                                                                    if (dAuditStatus == 1) {
                                                                                                        if (flag) {
                                                                                                            Intent intent = new Intent(act, GuideActivity.class);
                                                                                                            intent.putExtra("type", 3);
                                                                                                            startActivity(intent);
                                                                                                            act.finish();
                                                                                                        } else {
                                                                                                            Intent register = new Intent(act, RegisterDateActivity.class);
                                                                                                            register.putExtra("type", 1);
                                                                                                            startActivity(register);
                                                                                                            act.finish();
                                                                                                        }
                                                                                                    } else {
                                                                                                        if (dModifyAuditStatus == 1) {
                                                                                                            if (flag) {
                                                                                                                Intent intent = new Intent(act, GuideActivity.class);
                                                                                                                intent.putExtra("type", 4);
                                                                                                                startActivity(intent);
                                                                                                                act.finish();
                                                                                                            } else {
                                                                                                                Intent register = new Intent(act, RegisterDateActivity.class);
                                                                                                                register.putExtra("type", 1);
                                                                                                                startActivity(register);
                                                                                                                act.finish();
                                                                                                            }
                                                                                                        } else {
                                                                                                            if (flag) {
                                                                                                                Intent intent = new Intent(act, GuideActivity.class);
                                                                                                                intent.putExtra("type", 5);
                                                                                                                startActivity(intent);
                                                                                                                act.finish();
                                                                                                            } else {
                                                                                                                Intent register = new Intent(act, RegisterSubmitSuccActivity.class);
                                                                                                                startActivity(register);
                                                                                                                act.finish();
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            } else {
                                                                                                if (flag) {
                                                                                                    Intent intent = new Intent(act, GuideActivity.class);
                                                                                                    intent.putExtra("type", 6);
                                                                                                    startActivity(intent);
                                                                                                    act.finish();
                                                                                                } else {
                                                                                                    act.sendBroadcast(new Intent(
                                                                                                            "com.evvetra.core.mine.login"));
                                                                                                    startActivity(new Intent(act, MineMainActivity.class));
                                                                                                    act.finish();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        // A dealer-info code other than "1" sends the user
                                                                                        // to log in, without clearing the stored profile.
                                                                                        startActivity(new Intent(act, LoginActivity.class));
                                                                                        act.finish();
                                                                                    }
                                                                                } else {
                                                                                    // A null dealer-info reply shows a short
                                                                                    // network-failure toast, then opens the login
                                                                                    // screen.
                                                                                    Toast.makeText(act, "网络请求失败", Toast.LENGTH_SHORT)
                                                                                            .show();
                                                                                    startActivity(new Intent(act, LoginActivity.class));
                                                                                    act.finish();
                                                                                }
                                                                            }
                                                                        });

                                                            }
                                                        } else {
                                                            // Shows the server's rmk message. Confirming it runs
                                                            // the same logout steps as the network-failure
                                                            // dialog above.
                                                            ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act,
                                                                    result.optString("rmk"), "我知道了",
                                                                    new ConfirmSingleBtnDialog.PriorityListener() {
                                                                        @Override
                                                                        public void refreshPriorityUI() {
                                                                            SPUtil.putString(Constants.SP_LOGIN_USERID, "");
                                                                            SPUtil.putString(Constants.SP_LOGIN_USERNAME, "");
                                                                            SPUtil.putString(Constants.SP_LOGIN_UUIDTOKEN, "");
                                                                            MineHelper.setUserLoginSp(false);
                                                                            act.sendBroadcast(new Intent(
                                                                                    "com.evvetra.core.mine.logout"));
                                                                            Intent intent = new Intent(act, LoginActivity.class);
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            act.startActivity(intent);
                                                                            finish();
                                                                        }
                                                                    });
                                                            dialog.show();
                                                        }

                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // An exception anywhere in the login callback is only
                                            // printed, and no screen is opened from this callback.
                                            e.printStackTrace();
                                        }

                                    }
                                }, act, false);
                    } else {
                        // Offline with a stored login: guide type 7 or the login screen, the same
                        // as a logged-out user.
                        if (flag) {
                            Intent intent = new Intent(act, GuideActivity.class);
                            intent.putExtra("type", 7);
                            startActivity(intent);
                            act.finish();
                        } else {
                            startActivity(new Intent(act, LoginActivity.class));
                            finish();
                        }
                    }
                } else {
                    // No stored login: guide type 7 or straight to the login screen.
                    if (flag) {
                        Intent intent = new Intent(act, GuideActivity.class);
                        intent.putExtra("type", 7);
                        startActivity(intent);
                        act.finish();
                    } else {
                        startActivity(new Intent(act, LoginActivity.class));
                        finish();
                    }
                }
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so the analytics agent can time the screen's session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Continues the permission request made in checkUpdate under code 8. If the permission is
     * granted, it shows the update dialog using the stored version and date fields. If it is
     * denied, or the request is cancelled and grantResults is empty, the activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 8:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    VersionUpdateDao.init(act, "V" + version, "http://downloads.example/app/release.apk", R.id.rl_launcher, date);
                    VersionUpdateDao.showUpdataDialog();
                } else {
                    act.finish();
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }

    /**
     * Sends the update-info request and only records the answer. It fills the date and version
     * fields and saves mustStatus under MUSTSTATUS for a later forced-upgrade check. It neither
     * shows a dialog nor navigates.
     */
    private void getUpdate() {
        OperateRequest.queryAppUpdateVersionInfo("luotuobang", "android", BaseApplication.versionName, "" + BaseApplication.version,
                new HttpCompleteListener() {
                    @Override
                    public void onHttpComplete(int what, Object obj) {
                        if (what == 1 && obj != null) {
                            JSONObject result = (JSONObject) obj;
                            if (result.optInt("returnCode", 0) == 1) {
                                date = result.optJSONObject("data");
                                if (date != null) {
                                    // Writes the whole data object to the log at error level.
                                    Log.e("!!!", date.toString());
                                    int versionSwitch = date.optInt("versionSwitch");//2为打开
                                    version = date.optInt("nextVersionNum", 0);//服务器的最高版本
                                    String downLoadUrl = date.optString("androidDownLoadURL");
                                    // A missing mustStatus reads as 0 and is still saved,
                                    // replacing any earlier value.
                                    int mustStatus = date.optInt("mustStatus");
                                    //判断强制升级
                                    SPUtil.putInt(Constants.MUSTSTATUS, mustStatus);
                                }
                            }
                        }
                    }
                }, act);
    }
}
