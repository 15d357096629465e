/*
 * Checks whether a fixed package is installed: getPackageInfo returns when it is and throws
 * NameNotFoundException, giving false, when it is not.
 */
package com.evvetra.cloudorder.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 微信相关工具
 */
public class WeiXinUtil {

    /**
     * 手机上是否安装了微信
     */
    public static boolean isWeixinAvilible(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
