/*
 * Wraps the self-update SDK in static methods that share one TMSelfUpdateManager and one
 * UpdateUtilInterface callback. init must run first: it stores the callback, gets the manager,
 * registers both listeners and starts an update check. The SDK reports back through
 * onUpdateInfoReceived, which builds a SoftwareUpdateInfo. When a newer version exists, it uses
 * checkYYBInstall to pick between yybInstall (with the change notes) and yybUnInstall. install,
 * resume and destroy forward to the same manager.
 */
package com.evvetra.cloudorder.base.widget.TenXunUpdate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class UpdateUtil {


    /**
     * Requires init to have run, because selfUpdateManager is only assigned there.
     */
    public static void destroy(){
        selfUpdateManager.destroy();
    }

    private static TMSelfUpdateManager selfUpdateManager;

        private static String channelid = "YOUR_CHANNEL_ID";
        /**
         * The listeners passed below are static fields, which are set when the class loads, so
         * they are non-null here even though they are declared later. Exceptions from SDK init or
         * the check are printed and swallowed, so the caller gets no failure signal.
         */
        public static void init(Context activity, UpdateUtilInterface utilInterface1) {
            utilInterface = utilInterface1;
            selfUpdateManager = TMSelfUpdateManager.getInstance();
            Bundle extraInfo = null;
            try {
                selfUpdateManager.init(activity, channelid, selfupdateListener, yybDownloadListener, extraInfo);
                // The outcome of this check is delivered to
                // selfupdateListener.onUpdateInfoReceived.
                selfUpdateManager.checkSelfUpdate(); // 自更新检查更新结果的方法
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    // 自更新的回调函数 其中包括:查询应用最新版本接口结果回调，更新应用apk接口回调，查询和下载应用宝状态回调
    public static ITMSelfUpdateListener selfupdateListener = new ITMSelfUpdateListener() {

        @Override
        public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
            // 下载进度回调
        }

        @Override
        public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info) {
            // hasNewVersion starts false, so a null info, a non-zero status or a size of 0 all end
            // with no callback to utilInterface.
            SoftwareUpdateInfo softwareUpdateInfo = new SoftwareUpdateInfo();

            if (info != null && info.getStatus() == 0) { // status为0：正常，1：黑名单，2：灰名单不在灰名单。
                if (info.getNewApkSize() > 0) {
                    /**
                     * 获取新版本版本号
                     */
                    String url = info.getUpdateDownloadUrl();
                    String version = "";
                    if (url != null && url.length() > 0) {
                        String[] split = url.split("_");
                        if (split.length > 2) {
                            version = split[1];
                        }
                    }
                    softwareUpdateInfo.setHasNewVersion(true);
                    softwareUpdateInfo.setNewVersion(version); // 版本号
                    softwareUpdateInfo.setUpdateContent(info.getNewFeature());// 更新描述
                    softwareUpdateInfo.setUpdateSize(info.getNewApkSize());// 文件大小
                    softwareUpdateInfo.setPatchSize(info.getPatchSize());
                }
            }

            Handler handler = new Handler();
            handler.getLooper();

            // utilInterface comes from init's second argument and must not be null once a newer
            // version is reported.
            if (softwareUpdateInfo.isHasNewVersion()) {
                // 应用内弹窗提示用户升级
                boolean yybinstall = checkYYBInstall();
                if (yybinstall) {
                    // 引导用户启动AppStore 升级
                    utilInterface.yybInstall(softwareUpdateInfo.getUpdateContent());
                } else {
                    // 引导用户安装AppStore
                    utilInterface.yybUnInstall();
                }
            }
        }

        @Override
        public void onDownloadAppStateChanged(int state, int errorCode, String tmdownurl) {
            // 下载状态回调
        }
    };

    private static YYBDownloadListener yybDownloadListener = new YYBDownloadListener() {
        @Override
        public void onDownloadYYBProgressChanged(String arg0, long arg1, long arg2) {
            // 下载进度回调
        }

        @Override
        public void onDownloadYYBStateChanged(String arg0, int arg1, int arg2, String arg3) {
            // 应用宝状态回调
        }

        @Override
        public void onCheckDownloadYYBState(String arg0, int arg1, long arg2, long arg3) {
            // 应用宝是否安装本地校验
        }
    };

    /**
     * Set only by init and read when update info arrives.
     */
    private static UpdateUtilInterface utilInterface;

    /**
     * Requires init first, like destroy.
     */
    public static void install(){
        selfUpdateManager.startSelfUpdate(true);
    }
    // 校验手机中是否安装应用宝
    public static boolean checkYYBInstall() {
        // Starts at true, so if the SDK call throws, this returns true and the caller is steered
        // to yybInstall.
        boolean yybinstall = true;
        try {
            int state = selfUpdateManager.checkYYBInstallState();
            // 仅状态0视为可直接通过应用宝升级
            yybinstall = state == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return yybinstall;
    }

    /**
     * Catches Throwable, so calling this before init (null manager) only prints the error.
     */
    public static void resume(){
        try {
            selfUpdateManager.onActivityResume();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Receives the result of an update check that found a newer version. yybInstall gets the SDK's
     * new-feature text.
     */
    public interface UpdateUtilInterface{
        void yybInstall(String update);
        void yybUnInstall();
    }
}
