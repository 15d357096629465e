/*
 * Holds the result of one update check: whether a newer version exists, its version string, change
 * notes, full size, patch size and an update-method code. UpdateUtil fills it from the update
 * SDK's reply, then reads hasNewVersion and updateContent to choose a callback. Fields are public
 * and also have getter/setter pairs, so both routes see the same value.
 */
package com.evvetra.cloudorder.base.widget.TenXunUpdate;

public class SoftwareUpdateInfo {
    /** 标志有无新版本 ，true-有新版本*/
    public boolean hasNewVersion = false;
    /** 新版本newVersion*/
    public String newVersion = "";
    /** 新版本更新内容*/
    public String updateContent = "";
    /** 新版本更新大小*/
    public long updateSize = 0;
    /** 增量包大小 */
    public long patchSize;
    /** 版本更新方式*/
    public int updateMethod;

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public long getUpdateSize() {
        return updateSize;
    }

    public void setUpdateSize(long updateSize) {
        this.updateSize = updateSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public int getUpdateMethod() {
        return updateMethod;
    }

    public void setUpdateMethod(int updateMethod) {
        this.updateMethod = updateMethod;
    }
}
