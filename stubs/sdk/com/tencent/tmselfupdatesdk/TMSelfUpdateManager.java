// Stand-in in stubs/ for Tencent's self-update SDK, an app store that offers no update:
// checkSelfUpdate() answers onUpdateInfoReceived (on the main thread) with status 0 and no new APK;
// checkYYBInstallState() answers 1 (the store app is not installed); startSelfUpdate() downloads
// and installs nothing.
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class TMSelfUpdateManager {
    /** Answer of checkYYBInstallState(): the app store is not installed. */
    public static final int YYB_NOT_INSTALLED = 1;

    private static final TMSelfUpdateManager INSTANCE = new TMSelfUpdateManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ITMSelfUpdateListener listener;

    private TMSelfUpdateManager() {
    }

    public static TMSelfUpdateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener,
                     YYBDownloadListener yybDownloadListener, Bundle extraInfo) {
        listener = selfUpdateListener;
    }

    public void checkSelfUpdate() {
        final ITMSelfUpdateListener l = listener;
        if (l == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(0, 0L, 0L, "", ""));
            }
        });
    }

    public int checkYYBInstallState() {
        return YYB_NOT_INSTALLED;
    }

    public void startSelfUpdate(boolean useYYB) {
    }

    public void onActivityResume() {
    }

    public void destroy() {
        listener = null;
    }
}
