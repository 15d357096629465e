/*
 * Shared base for the order tests. Before each test it saves a dealer log-in in preferences. It
 * also gives static helpers that start an activity with string extras, read a TextView's text, and
 * take the next started intent.
 */
package com.evvetra.cloudorder.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The seeded dealer's log-in saved, as after a log-in. */
public abstract class OrdersTestBase extends AppTestSupport {

    @Before
    public void logIn() {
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
        // Extras are name and value pairs. A trailing name without a value is skipped, because k +
        // 1 must stay in range.
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        // Each call removes the intent it returns, so repeated calls walk the queue and give null
        // once it is empty.
        return shadowOf(a).getNextStartedActivity();
    }
}
