package com.evvetra.cloudorder.cart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import java.util.function.BooleanSupplier;
import stubserver.StubServer;

/** The replacement server (started once), the seeded dealer logged in, and waiting for the app's requests. */
final class CartSupport {
    static StubServer server;

    static StubServer start() {
        if (server == null) server = StubServer.start(0);
        System.setProperty("cloudorder.server", server.baseUrl());
        SPUtil.putString(Constants.SP_LOGIN_USERID, "1001");
        SPUtil.putString(Constants.SP_DEALER_DID, "2001");
        SPUtil.putString(Constants.SP_LOGIN_USERNAME, "13800000001");
        return server;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
