package com.evvetra.cloudorder.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The replacement server (started once), the seeded dealer logged in, and waiting for the app's requests. */
public abstract class OrdersTestBase {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) server = StubServer.start(0);
        System.setProperty("cloudorder.server", server.baseUrl());
    }

    @Before
    public void logIn() {
        server.store().reset();
        logInAs("1001", "2001", 1);
    }

    static void logInAs(String userId, String dealerId, int userType) {
        SPUtil.putBoolean(Constants.SP_LOGIN_ISLOGIN, true);
        SPUtil.putString(Constants.SP_LOGIN_USERID, userId);
        SPUtil.putString(Constants.SP_DEALER_DID, dealerId);
        SPUtil.putInt(Constants.SP_USER_TYPE, userType);
        SPUtil.putString(Constants.SP_DEALER_TOP, "1");
        SPUtil.putString(Constants.SP_DEALER_LEVEL, "1");
    }

    static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Runs the main looper (request results) until cond holds; fails after 10 s. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** All text shown under v (visible views only), joined by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
