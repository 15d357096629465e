/*
 * Runs the app from its launch intent for a manual look rather than to assert anything. It follows
 * each activity the current one starts and prints the class name, the visible texts one per line,
 * any showing dialog and the latest toast. It stops once no new activity starts within the wait.
 * Optional system properties seed a saved log-in and set the per-screen wait. The decor view of
 * the last activity is then drawn into a bitmap and written as a PNG, with native graphics mode so
 * the drawing renders real pixels.
 */
package com.evvetra.cloudorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test: the README's start command runs it with -Dtest=StartApp). Starts the replacement
 * server, launches the app's launcher activity as a phone would, prints each screen it reaches with the texts
 * shown, and saves a screenshot of the last one as target/start.png. -Dstart.login=saved starts with the
 * seeded dealer's log-in saved; -Dstart.seconds=N waits that long for the next screen (default 8).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // These are the same preferences a previous log-in leaves, so the launcher goes straight
        // to an automatic log-in instead of the guide.
        if ("saved".equals(System.getProperty("start.login"))) {
            SPUtil.putBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION, false);
            SPUtil.putString(Constants.SP_REMEMBER_LOGIN, DEALER_PHONE);
            SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, Md5Util.md5(DEALER_PASSWORD).toUpperCase());
            MineHelper.setUserLoginSp(true);
        }
        // The first screen is whatever the package manager reports as the launch activity, not a
        // class named here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Long.getLong falls back to 8 when the property is absent or not a number; with 8, each
        // screen gets an 8000 ms window.
        long seconds = Long.getLong("start.seconds", 8);
        Activity activity = null;
        while (intent != null) {
            activity = launch(intent);
            System.out.println("== Screen: " + activity.getClass().getName());
            // The intent is cleared before polling, so the outer loop ends when a screen starts
            // nothing within its window.
            intent = null;
            long end = System.currentTimeMillis() + seconds * 1000;
            while (intent == null && System.currentTimeMillis() < end) {
                // Each pass advances the looper clock by 100 ms, but the window is measured in
                // real time; the short sleep gives request threads time to finish.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(20);
            }
            // Texts are read after the window ends, so a screen that moved on quickly is printed
            // as it stood at that moment.
            System.out.println(texts(activity.getWindow().getDecorView()).replace('|', '\n'));
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- Dialog:\n" + texts(dialog.getWindow().getDecorView()).replace('|', '\n'));
            }
            // The latest toast is not cleared between screens, so it may come from an earlier one.
            if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
                System.out.println("-- Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }
        View root = activity.getWindow().getDecorView();
        // Both sides are raised to at least 1 because createBitmap rejects a zero size, which a
        // view that has not been laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under target in the working directory the run
        // uses.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }
}
