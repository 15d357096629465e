// Stand-in in stubs/ for Tencent's self-update SDK: app-store download callbacks (the stand-in
// downloads nothing, so they are never called).
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
    void onDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);

    void onCheckDownloadYYBState(String url, int state, long receiveDataLen, long totalDataLen);
}
