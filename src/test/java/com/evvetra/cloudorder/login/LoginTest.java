/*
 * Logs in through the shared logIn helper and checks which screen each account is sent to and what
 * profile values are saved to SPUtil. Each refused log-in goes through a fresh LoginActivity,
 * which must show a toast and start no screen. refusal() clears earlier toasts first so an old
 * message cannot satisfy its wait.
 */
package com.evvetra.cloudorder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSubmitSuccActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSuccActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log-in: the profile is saved and the user routed by user type and audit status; each refusal shows its message. */
public class LoginTest extends AppTestSupport {

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void approvedDealerLogsInToTheMainScreen() {
        // An approved first-level dealer goes to the main screen. The user id, dealer id, level,
        // top flag and audit status 3 are saved for later screens.
        Intent next = logIn(DEALER_PHONE, DEALER_PASSWORD);
        assertEquals(MineMainActivity.class.getName(), screen(next));
        assertTrue(MineHelper.isUserLogin());
        assertEquals("1001", SPUtil.getString(Constants.SP_LOGIN_USERID));
        assertEquals("2001", SPUtil.getString(Constants.SP_DEALER_DID));
        assertEquals("一级经销商", SPUtil.getString(Constants.SP_USER_LEVEL));
        assertEquals("1", SPUtil.getString(Constants.SP_DEALER_TOP));
        assertEquals(3, SPUtil.getInt(Constants.SP_DEALER_AUDIT_STATUS, 0));
    }

    @Test
    public void otherAccountsAreRoutedByTypeAndAuditStatus() {
        // 1002 approved but not started, 1005 sent back for correction, 1006 awaiting review, 1004 staff
        assertEquals(RegisterSuccActivity.class.getName(), screen(logIn("13800000002", "123456")));
        Intent correct = logIn("13800000005", "123456");
        // An account sent back for correction reopens the form with type 1.
        assertEquals(RegisterDateActivity.class.getName(), screen(correct));
        assertEquals(1, correct.getIntExtra("type", 0));
        assertEquals(RegisterSubmitSuccActivity.class.getName(), screen(logIn("13800000006", "123456")));
        // Staff account 1004 also goes to the main screen, and afterwards dealer id 2001 is
        // stored.
        assertEquals(MineMainActivity.class.getName(), screen(logIn("13800000004", "123456")));
        assertEquals("2001", SPUtil.getString(Constants.SP_DEALER_DID));
    }

    @Test
    public void refusalsShowTheirMessages() {
        // Empty fields are refused before any account check. Then come an unknown number, a wrong
        // password and a locked account, each with its own message.
        assertEquals("请输入手机号码", refusal("", "123456"));
        assertEquals("请输入密码", refusal(DEALER_PHONE, ""));
        assertEquals("该手机号码尚未注册，请先进行注册", refusal("13912345678", "123456"));
        assertEquals("手机号码或密码输入错误", refusal(DEALER_PHONE, "654321"));
        assertEquals("用户已锁定", refusal("13800000003", "123456"));
    }

    /**
     * Clears toasts, builds a new log-in screen and submits the given phone and password. It waits
     * for a toast, asserts no screen was started, and returns the toast's text.
     */
    private String refusal(String phone, String password) {
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }
}
