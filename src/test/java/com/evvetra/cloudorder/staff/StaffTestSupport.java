package com.evvetra.cloudorder.staff;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The replacement server for the staff tests, and the seeded dealer (user 1001, dealer 2001) logged in. */
final class StaffTestSupport {
    static StubServer server;

    private StaffTestSupport() {}

    /** Starts the server once, reloads its seed, points the app at it and logs the given user in. */
    static StubServer start(String userId, String dealerId, int userType) {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.store().reset();
        System.setProperty("cloudorder.server", server.baseUrl());
        SPUtil.putString(Constants.SP_LOGIN_USERID, userId);
        SPUtil.putString(Constants.SP_DEALER_DID, dealerId);
        SPUtil.putInt(Constants.SP_USER_TYPE, userType);
        SPUtil.putString(Constants.SP_DEALER_TOP, "1");
        SPUtil.putString(Constants.SP_USER_PHONE, "13800000001");
        SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "123456");
        return server;
    }

    static StubServer dealer() {
        return start("1001", "2001", 1);
    }

    /** Runs the main looper (and lets requests finish) until the condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
