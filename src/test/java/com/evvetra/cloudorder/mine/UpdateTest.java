/*
 * Tests the app's update flow. A version check with no newer version ends in a toast. From
 * SetUpActivity, accepting the offer downloads the file with a progress dialog and starts the
 * installer. UpdateVersionService downloads the same file and reports through a notification.
 * offerVersion2 stores a 300 KB file on the server and points the android version row at it with
 * version 2 as the next version.
 */
package com.evvetra.cloudorder.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.util.DownUtil.UpdateVersionService;
import com.evvetra.cloudorder.business.mine.activity.SetUpActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends MineTestSupport {
    /**
     * 300 × 1024 = 307200 bytes, shown as 300K in the progress text.
     */
    private static final byte[] APK = new byte[300 * 1024];

    /** Offers version 2 whose file the replacement server holds. */
    private static void offerVersion2() throws Exception {
        // Filling with i truncated to a byte repeats 0 to 255, so the byte-for-byte comparison
        // catches missing or misordered chunks.
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) i;
        String id = server.store().putFile("cloudorder.apk", "application/vnd.android.package-archive", APK);
        // The download URL carries the file id that putFile returned.
        row("appVersion", "appType", "android").put("nextVersionNum", 2)
                .put("androidDownLoadURL", "http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + id);
    }

    @Test
    public void noNewerVersion() {
        logIn(PHONE, PASSWORD);
        // Without offerVersion2, the seeded version row offers nothing newer.
        click(start(SetUpActivity.class), R.id.set_up_updateVersion);
        waitForToast("当前已是最新版本");
    }

    @Test
    @SuppressWarnings("removal")
    public void checkUpdateDownloadsTheOfferedFileWithProgress() throws Exception {
        offerVersion2();
        logIn(PHONE, PASSWORD);
        SetUpActivity setUp = start(SetUpActivity.class);
        click(setUp, R.id.set_up_updateVersion);
        PopupWindow[] p = new PopupWindow[1];
        waitFor(() -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        View dialog = p[0].getContentView();
        // The dialog's texts in order: the title, close, two change notes and the update button.
        assertEquals("发现新版本|关闭|修复已知问题|优化下单流程|立即更新|", texts(dialog));

        // The download is expected at V2.apk in the storage root.
        File apk = new File(Environment.getExternalStorageDirectory(), "V2.apk");
        // the app ends its process once the installer is started: keep the test's JVM alive
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only the exit is intercepted. checkExit turns the
        // exit into an exception the test catches.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            dialog.findViewById(R.id.tv_sure).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            String exit = "";
            try {
                // The condition never holds, so the app's work runs until the exit's
                // SecurityException ends the wait; its message carries the exit status.
                waitFor(() -> false);
            } catch (SecurityException e) {
                exit = e.getMessage();
            }
            assertEquals("exit 0", exit);
            assertEquals("100%", ((android.widget.TextView) progress.findViewById(R.id.middle_content)).getText().toString());
            android.widget.ProgressBar bar = progress.findViewById(R.id.progressbar);
            // Besides the full bar, 100% is shown and the size text ends with the 300K total.
            assertEquals(bar.getMax(), bar.getProgress()); // the bar is full once the file is complete
            assertTrue(((android.widget.TextView) progress.findViewById(R.id.top_content)).getText().toString().endsWith("/300K"));
        } finally {
            // The previous manager is put back first; idling the main looper then runs the tasks
            // still posted.
            System.setSecurityManager(before);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The installer intent carries the APK mime type.
        Intent install = shadowOf(setUp).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateServiceDownloadsAndNotifies() throws Exception {
        offerVersion2();
        String url = row("appVersion", "appType", "android").getString("androidDownLoadURL");
        // The intent carries the URL as appDownLoadUrl; startCommand uses flags 0 and start id 1.
        Robolectric.buildService(UpdateVersionService.class, new Intent().putExtra("appDownLoadUrl", url)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the notification under the service's id until its text reads the download-complete
        // message.
        waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(UpdateVersionService.mUpdateNotificationId);
            return n != null && "下载完成".equals(n.extras.getString(Notification.EXTRA_TEXT));
        });
        // The service saves the file as evvetra.apk in a folder named after the package on
        // external storage.
        File apk = new File(new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName()), "evvetra.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }
}
