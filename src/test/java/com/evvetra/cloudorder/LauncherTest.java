/*
 * Drives the launcher activity against the stub server and follows the activity it starts. The
 * tests check where a first run, a saved log-in and a wrong saved password lead, and what the
 * launcher writes locally. Each test builds the launcher, then uses nextStarted or waitFor from
 * the base class, which advance the main looper until the condition holds and no request is
 * running. The preference values written before launch decide the route, so they must be set
 * before the launcher is built: the guide flag, the remembered phone, the uppercase MD5 of a
 * password and the login flag.
 */
package com.evvetra.cloudorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;

import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.GuideActivity;
import com.evvetra.cloudorder.business.mine.activity.LauncherActivity;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start: routing from the launcher, the area table and the update flag it stores, auto log-in. */
public class LauncherTest extends AppTestSupport {

    /**
     * Builds and resumes a fresh launcher, waits until it starts another activity, and returns
     * that intent; the launcher instance itself is not kept.
     */
    private Intent launchAndFollow() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return nextStarted();
    }

    @Test
    public void firstRunOpensGuideThenLogin() {
        Intent guide = launchAndFollow();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(7, guide.getIntExtra("type", 0));
        // Clearing the guide flag makes a second launch skip the guide, and with no saved log-in
        // in this test it lands on the log-in screen.
        SPUtil.putBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION, false);
        assertEquals(LoginActivity.class.getName(), launchAndFollow().getComponent().getClassName());
    }

    @Test
    public void storesServerAreasAndUpdateFlag() throws Exception {
        // Editing the seeded version row before launch changes the answer the launcher's version
        // request gets; the last wait expects MUSTSTATUS to be stored as 1 in response.
        JSONObject version = server.store().table("appVersion").get(0);
        version.put("nextVersionNum", 3).put("minVersionNum", 2);
        launchAndFollow();
        // The server's area count is read once, and the wait then needs exactly one local address
        // row per area, so an import that stops short or adds extra rows keeps waiting until the
        // 10 s limit fails it.
        int areas = server.store().table("area").size();
        waitFor(() -> {
            Cursor c = BaseDBHelper.getDatabase().rawQuery("select count(*) from address", null);
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            return n == areas;
        });
        // The default of -1 tells a flag that was never written apart from any stored value.
        waitFor(() -> SPUtil.getInt(Constants.MUSTSTATUS, -1) == 1);
    }

    /**
     * Writes what a previous log-in leaves behind: guide seen, phone, and the password as an
     * uppercase MD5 hex string, so the launcher logs in by itself instead of routing to the guide
     * or the log-in screen.
     */
    private void saveLogin(String password) {
        SPUtil.putBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION, false);
        SPUtil.putString(Constants.SP_REMEMBER_LOGIN, DEALER_PHONE);
        SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, Md5Util.md5(password).toUpperCase());
        MineHelper.setUserLoginSp(true);
    }

    @Test
    public void savedLoginOpensMainScreen() {
        saveLogin(DEALER_PASSWORD);
        assertEquals(MineMainActivity.class.getName(), launchAndFollow().getComponent().getClassName());
        // The stored user id shows that the automatic log-in reached the server and saved the
        // account id from its reply.
        assertEquals("1001", SPUtil.getString(Constants.SP_LOGIN_USERID));
    }

    @Test
    public void wrongSavedPasswordShowsServerMessageThenLogin() {
        // Any password other than the seeded one makes the server refuse the automatic log-in.
        saveLogin("654321");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("手机号码或密码输入错误"));
        // The log-in screen starts only after the dialog's confirm button is clicked, and by then
        // the login flag set by saveLogin must be cleared.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(!MineHelper.isUserLogin());
    }
}
