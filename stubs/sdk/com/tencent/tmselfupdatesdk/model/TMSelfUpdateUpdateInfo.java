// Stand-in in stubs/ for Tencent's self-update SDK: the answer to an update check. The stand-in
// only ever makes the "no update" answer: status 0, no new APK (size 0), no patch, no URL.
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {
    private final int status;
    private final long newApkSize;
    private final long patchSize;
    private final String updateDownloadUrl;
    private final String newFeature;

    public TMSelfUpdateUpdateInfo(int status, long newApkSize, long patchSize, String updateDownloadUrl,
                                  String newFeature) {
        this.status = status;
        this.newApkSize = newApkSize;
        this.patchSize = patchSize;
        this.updateDownloadUrl = updateDownloadUrl;
        this.newFeature = newFeature;
    }

    public int getStatus() {
        return status;
    }

    public long getNewApkSize() {
        return newApkSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }

    public String getNewFeature() {
        return newFeature;
    }
}
