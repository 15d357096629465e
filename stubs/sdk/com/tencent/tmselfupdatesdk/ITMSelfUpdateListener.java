// Stand-in in stubs/ for Tencent's self-update SDK: update-check and app-download callbacks.
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {
    void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    void onDownloadAppStateChanged(int state, int errorCode, String url);

    void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);
}
