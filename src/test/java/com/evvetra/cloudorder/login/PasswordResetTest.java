/*
 * Resets the dealer's password through ForgetActivity, which is opened from the log-in screen's
 * forgot link. The SMS code is read back from the server store, and the test checks that the old
 * password then fails and the new one logs in. A second test checks the refusals: an unknown
 * number, a wrong code and a password that is too short. reset() clears toasts before each tap so
 * that it returns only the message that tap produced.
 */
package com.evvetra.cloudorder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.ForgetActivity;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: an SMS code, a new password, then log-in with it. */
public class PasswordResetTest extends AppTestSupport {

    private ForgetActivity openForget() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        // The forgot link only records the started intent, so it is launched here to get the
        // ForgetActivity.
        return launch(nextStarted());
    }

    private void fill(ForgetActivity forget, int id, String text) {
        ((EditText) forget.findViewById(id)).setText(text);
    }

    @Test
    public void newPasswordSetByCodeLogsIn() {
        ForgetActivity forget = openForget();
        fill(forget, R.id.et_phone, DEALER_PHONE);
        forget.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.store().lastSmsCode(DEALER_PHONE) != null);
        // The code is taken from the store only after the wait, since the request is asynchronous.
        fill(forget, R.id.et_code, server.store().lastSmsCode(DEALER_PHONE));
        fill(forget, R.id.et_password, "abc12345");
        forget.findViewById(R.id.btn_reset).performClick();
        // The screen finishes once the reset succeeds.
        waitFor(forget::isFinishing);
        assertEquals("手机号码或密码输入错误", refusedLogIn(DEALER_PASSWORD));
        assertEquals(MineMainActivity.class.getName(), logIn(DEALER_PHONE, "abc12345").getComponent().getClassName());
    }

    @Test
    public void unknownNumberAndWrongCodeAreRefused() {
        ForgetActivity forget = openForget();
        fill(forget, R.id.et_phone, "13912345678");
        forget.findViewById(R.id.btn_code).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号码尚未注册，请先进行注册", ShadowToast.getTextOfLatestToast());
        fill(forget, R.id.et_code, "123456");
        fill(forget, R.id.et_password, "abc12345");
        // A code typed for a number with no account is refused as an unknown user.
        assertEquals("用户不存在！", reset(forget));
        fill(forget, R.id.et_phone, DEALER_PHONE);
        forget.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.store().lastSmsCode(DEALER_PHONE) != null);
        // Putting "x" in front of the real code makes it wrong without guessing a value.
        fill(forget, R.id.et_code, "x" + server.store().lastSmsCode(DEALER_PHONE));
        assertEquals("短信验证码输入错误", reset(forget));
        fill(forget, R.id.et_password, "abc");
        // The code is still wrong here, yet the length message comes back, so a 3-character
        // password is reported before the code is checked. The screen stays open after every
        // refusal.
        assertEquals("密码位数错误，请输入6~20位密码", reset(forget));
        assertTrue(!forget.isFinishing());
    }

    private String reset(ForgetActivity forget) {
        ShadowToast.reset();
        forget.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Same as LoginTest's refusal but always for the dealer's phone, and it does not check for a
     * started screen.
     */
    private String refusedLogIn(String password) {
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(DEALER_PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        return ShadowToast.getTextOfLatestToast();
    }
}
