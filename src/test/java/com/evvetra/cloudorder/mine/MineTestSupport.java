/*
 * Helpers shared by the mine tests, on top of AppTestSupport. They log in the seeded dealer and
 * open MineMainActivity on a chosen tab, start any activity from an intent, wait for a toast or
 * for the next started activity, and give short ways to read, type and click views and to fetch
 * store rows. Before each test, external storage is marked as mounted.
 */
package com.evvetra.cloudorder.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mine area's helpers over AppTestSupport: the main screen after logging in as the seeded dealer, and screen access. */
public abstract class MineTestSupport extends AppTestSupport {
    /**
     * The same credentials as AppTestSupport's seeded dealer.
     */
    static final String PHONE = DEALER_PHONE, PASSWORD = DEALER_PASSWORD;

    @Before
    public void mountStorage() {
        // The cache-clearing and download tests write under external storage, which needs this
        // state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage is mounted
    }

    /** The main screen after logging in as the seeded dealer, on tab fragmentIndex. */
    static MineMainActivity main(int fragmentIndex) {
        return mainController(fragmentIndex).get();
    }

    /**
     * logIn returns the intent the log-in screen would start; adding fragmentIndex and building
     * from it picks up where the app would. Returning the controller lets a caller deliver later
     * intents.
     */
    static ActivityController<MineMainActivity> mainController(int fragmentIndex) {
        Intent i = logIn(PHONE, PASSWORD).putExtra("fragmentIndex", fragmentIndex);
        return Robolectric.buildActivity(MineMainActivity.class, i).setup();
    }

    static <T extends Activity> T start(Intent i, Class<T> cls) {
        // setClass replaces any component the intent held, so an intent captured through next can
        // be started again as given.
        return Robolectric.buildActivity(cls, i.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(), cls);
    }

    /**
     * Only the newest toast is compared; an older matching toast does not end the wait.
     */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen a started. */
    static Intent next(Activity a) {
        Intent[] n = new Intent[1];
        // Once an intent is found, the short-circuit stops polling, so a second queued start is
        // not taken off the queue.
        waitFor(() -> n[0] != null || (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        return n[0];
    }

    static String text(Activity a, int id) {
        // Unlike MallTestBase's text, this keeps any zero-width characters.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static JSONObject row(String table, String field, Object value) {
        // Returns the store's row for the match; tests edit that object in place before the app
        // reads it.
        return server.store().find(table, field, value);
    }
}
