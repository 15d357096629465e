/*
 * Downloads an app update in the background, reports progress in one notification, and once done
 * installs the package only if it matches the running app's package name and signing certificates.
 * onStartCommand reads the download URL from the intent and picks a target file under external
 * storage. It then posts the initial notification and builds the DownloadCallable whose methods
 * rewrite that notification. Finally it starts a thread that hands a new BeanDownload and the
 * callable to NetWorkTool.download2File. The builder and callable must exist before that thread
 * starts, and finishing or failing stops the service.
 */
package com.evvetra.cloudorder.base.util.DownUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;

import java.io.File;
import java.util.Arrays;

public class UpdateVersionService extends Service {

  private String appUrl;
  public static final int mUpdateNotificationId = 0;
  private Notification mNotification;
  private Notification.Builder builder;
  private PendingIntent mPendingIntent;
  private Intent mUpdateIntent;
  private NotificationManager mNotificationManager;
  private Thread mDownLoadThread;
  private BeanDownload mBeanDown;
  private DownloadCallable mDownloadCallable;
  private File mUpdateDir;
  private File mUpdateFile;

  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // With a null intent nothing is set up and no download starts.
    if (intent != null) {
      appUrl = intent.getStringExtra("appDownLoadUrl");
      // 文件存在路径
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        mUpdateDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
        mUpdateFile = new File(mUpdateDir.getPath(), "evvetra.apk");
      }
      createNotification();
      mDownloadCallable = new DownloadCallable() {

        @Override
        public void downRefresh(BeanDownload bean) {
          builder.setContentTitle("正在下载");
          // Computed in long so large files don't overflow: 30,000,000 of 60,000,000 bytes gives
          // 3,000,000,000 / 60,000,000 = 50%, while a size of 0 throws ArithmeticException.
          builder.setContentText((int) (bean.loadedSize * 100L / bean.size) + "%");
          builder.setContentIntent(mPendingIntent);
          mNotification = builder.build();
          mNotificationManager.notify(mUpdateNotificationId, mNotification);

        }

        @Override
        public void downFinish() {
          builder.setContentTitle("骆驼优配");
          builder.setContentText("下载完成");
          builder.setContentIntent(mPendingIntent);
          mNotification = builder.build();
          mNotificationManager.notify(mUpdateNotificationId, mNotification);
          // Install is tried before the service stops itself, and quietly does nothing if the
          // signature check fails.
          instartAPK();
          stopSelf();
        }

        @Override
        public void downFaile() {
          builder.setContentTitle("骆驼优配");
          builder.setContentText("下载失败");
          builder.setContentIntent(mPendingIntent);
          mNotification = builder.build();
          mNotificationManager.notify(mUpdateNotificationId, mNotification);
          stopSelf();
        }
      };
      createDownloadThread();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  // 设置通知
  private void createNotification() {
    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    mNotification = new Notification();
    builder = new Notification.Builder(getApplicationContext());
    builder.setSmallIcon(R.mipmap.ic_launcher);
    // 设置notification相关信息，包括图标和提示文字
    mNotification.icon = R.mipmap.ic_launcher;
    mNotification.tickerText = "开始下载";
    // 设置下载过程中，点击通知后的启动的页面
    mUpdateIntent = new Intent(UpdateVersionService.this, MineMainActivity.class);
    mUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Tapping the notification opens MineMainActivity in a new task, both during and after the
    // download.
    mPendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, mUpdateIntent, 0);

    builder.setContentTitle("骆驼优配");
    builder.setContentText("开始下载");
    builder.setContentIntent(mPendingIntent);
    mNotification = builder.build();

    // 发出通知
    mNotificationManager.notify(mUpdateNotificationId, mNotification);
  }

  // 开启一个线程开始下载
  private void createDownloadThread() {
    mDownLoadThread = new Thread(new DownLoadRunnable());
    mDownLoadThread.start();
  }

  // 安装apk
  public void instartAPK() {
    if (!hasSameSignature(mUpdateFile)) {
      return;
    }
    Uri uri = Uri.fromFile(mUpdateFile);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  // 校验安装包与当前应用的包名和签名是否一致
  private boolean hasSameSignature(File apk) {
    if (apk == null || !apk.isFile()) {
      return false;
    }
    PackageManager pm = getPackageManager();
    // Parses the archive without installing it; a null result, no signatures, or a different
    // package name ends the check as false.
    PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
    if (archive == null || archive.signatures == null || archive.signatures.length == 0
        || !getPackageName().equals(archive.packageName)) {
      return false;
    }
    try {
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      // Arrays.equals matches the signature arrays element by element in order; a
      // NameNotFoundException for the app's own package yields false.
      return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  class DownLoadRunnable implements Runnable {
    public void run() {
      // Built on the worker thread from the URL and file set in onStartCommand.
      mBeanDown = new BeanDownload(appUrl, mUpdateFile);
      NetWorkTool.download2File(UpdateVersionService.this, mBeanDown, mDownloadCallable);
    }

  }
}
