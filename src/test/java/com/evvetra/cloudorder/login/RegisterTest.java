/*
 * Drives registration from the login screen: it opens the register screen, requests an SMS code,
 * submits it, and then checks the screen started next and the records the test server's store
 * holds afterwards. openRegister and fill are shared steps. registerNewDealer chains them with the
 * code request, so the code typed is the one the store last recorded for NEW_PHONE. The first test
 * also expects the saved preferences and a later login to lead to the dealer form. The second
 * checks that a registered number and a wrong code each leave no new user behind.
 */
package com.evvetra.cloudorder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.order.activity.ProtocolActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registration: the agreement, an SMS code, the new dealer account, then the dealer form. */
public class RegisterTest extends AppTestSupport {

    /**
     * The refusal test asserts that no user has this number after a failed attempt, so it relies
     * on the store holding none beforehand.
     */
    static final String NEW_PHONE = "13900000001";

    /**
     * Reaches the register screen the way a user does, by clicking the register link on a fully
     * set up login screen, then launches whatever intent that click started.
     */
    static RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        return launch(nextStarted());
    }

    /**
     * Passing empty code and password leaves only the phone filled, which is the state in which
     * the code button is pressed.
     */
    static void fill(RegisterActivity reg, String phone, String code, String password) {
        ((EditText) reg.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.et_code)).setText(code);
        ((EditText) reg.findViewById(R.id.et_password)).setText(password);
    }

    /** Registers NEW_PHONE through the screens; returns the intent of the dealer form it opens. */
    static Intent registerNewDealer() {
        RegisterActivity reg = openRegister();
        fill(reg, NEW_PHONE, "", "");
        // The code must be requested first, because the code typed below is read back from the
        // store. The wait ensures it exists before it is used.
        reg.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.store().lastSmsCode(NEW_PHONE) != null);
        fill(reg, NEW_PHONE, server.store().lastSmsCode(NEW_PHONE), "pass1234");
        reg.findViewById(R.id.tv_register).performClick();
        // Returns the started intent without launching it, so callers can check its target class.
        return nextStarted();
    }

    @Test
    public void agreementThenRegistrationOpensTheDealerForm() throws Exception {
        RegisterActivity reg = openRegister();
        reg.findViewById(R.id.tv_protocol).performClick();
        Intent protocol = nextStarted();
        // The agreement link starts ProtocolActivity with type 1. The launched screen's title is
        // polled rather than read once.
        assertEquals(1, protocol.getIntExtra("type", 0));
        ProtocolActivity agreement = launch(protocol);
        waitFor(() -> "商家入驻协议".equals(((TextView) agreement.findViewById(R.id.title_txt)).getText().toString()));

        Intent form = registerNewDealer();
        assertEquals(RegisterDateActivity.class.getName(), form.getComponent().getClassName());
        JSONObject user = server.store().find("user", "userMobile", NEW_PHONE);
        JSONObject dealer = server.store().find("dealer", "dUserId", user.get("userId"));
        // After registration the store holds a dealer row for the new user with audit status 1.
        // The app has also saved that dealer's dId and the phone in shared preferences.
        assertEquals(1, dealer.getInt("dAuditStatus"));
        assertEquals(dealer.get("dId").toString(), SPUtil.getString(Constants.SP_DEALER_DID));
        assertEquals(NEW_PHONE, SPUtil.getString(Constants.SP_REMEMBER_LOGIN));
        assertEquals(RegisterDateActivity.class.getName(), logIn(NEW_PHONE, "pass1234").getComponent().getClassName());
    }

    @Test
    public void registeredNumberAndWrongCodeAreRefused() {
        RegisterActivity reg = openRegister();
        // DEALER_PHONE is already registered, so the code request is refused with a toast and no
        // SMS code is stored for it.
        fill(reg, DEALER_PHONE, "", "");
        reg.findViewById(R.id.btn_code).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号码已经注册，可直接登陆", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().lastSmsCode(DEALER_PHONE));

        fill(reg, NEW_PHONE, "", "");
        reg.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.store().lastSmsCode(NEW_PHONE) != null);
        // Clears the refusal toast so the next wait sees only the toast from the register click.
        ShadowToast.reset();
        // Picks a code that cannot match: if the stored code happens to be 000000, 111111 is sent
        // instead, otherwise 000000.
        fill(reg, NEW_PHONE, "000000".equals(server.store().lastSmsCode(NEW_PHONE)) ? "111111" : "000000", "pass1234");
        reg.findViewById(R.id.tv_register).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        // A failed registration creates no user and leaves the sent code in place.
        assertNull(server.store().find("user", "userMobile", NEW_PHONE));
        assertNotNull(server.store().lastSmsCode(NEW_PHONE));
    }
}
