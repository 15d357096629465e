package com.evvetra.cloudorder.staff;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.fragment.MineMainFragmentNew;


import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The staff area's tests: the seeded dealer (user 1001, dealer 2001) logged in through the log-in screen. */
abstract class StaffTestBase extends AppTestSupport {

    /** The main screen the log-in led to. */
    Intent main;

    @Before
    public void dealerLogsIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's one progress dialog is static: one left open by a request of an earlier test would stay.
        ReflectionHelpers.setStaticField(ProgressDialog.class, "mProgressDialog", null);
        main = logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /** Opens the main screen's mine tab, taps its entry and starts the screen that entry opens. */
    <T extends Activity> T fromMineTab(int entry) {
        MineMainActivity m = launch(new Intent(main).putExtra("fragmentIndex", 4));
        Fragment[] f = new Fragment[1];
        waitFor(() -> (f[0] = m.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)) instanceof MineMainFragmentNew
                && f[0].getView() != null);
        f[0].getView().findViewById(entry).performClick();
        return launch(nextStarted());
    }

    /** Starts cls with the extras the mine tab gives it (pairs of key, value; Integer values as int). */
    static <T extends Activity> T open(Class<T> cls, Object... extras) {
        Bundle b = new Bundle();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) b.putInt((String) extras[i], (Integer) extras[i + 1]);
            else b.putString((String) extras[i], (String) extras[i + 1]);
        }
        Intent in = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras.length > 0) in.putExtras(b);
        return launch(in);
    }

    /** The popup shown last (the app's pickers and confirm dialogs are popups); clicks its view id. */
    static void popupClick(int id) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(id).performClick();
    }

    /**
     * Taps a photo slot, picks the gallery in the photo popup and answers the picker with a picture (and the crop
     * step with its cropped file, where the screen crops); waits for the upload.
     */
    static void pickFromGallery(Activity act, View slot) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        slot.performClick();
        popupClick(R.id.btn_image);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("DCIM/p" + System.nanoTime() + ".jpg"))));
        ShadowActivity.IntentForResult crop = shadowOf(act).peekNextStartedActivityForResult();
        if (crop != null && "com.android.camera.action.CROP".equals(crop.intent.getAction())) {
            shadowOf(act).getNextStartedActivityForResult();
            jpeg("small.jpg");
            shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, null);
        }
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor(() -> !upload.isShowing());
        while (shadowOf(act).getNextStartedActivity() != null) {
            // the picker and crop intents, answered above
        }
    }
}
