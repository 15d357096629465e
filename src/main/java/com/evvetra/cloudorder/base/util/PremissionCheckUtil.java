package com.evvetra.cloudorder.base.util;

import android.content.pm.PackageManager;

/**
 * 功能描述：权限检查
 *
 */

public class PremissionCheckUtil {

    /**
     * Checks the permission only for the fixed package "com.evvetra.cloudorder".
     */
    public static boolean check(PackageManager pm,String premission) {
        boolean granted = pm.checkPermission(premission, "com.evvetra.cloudorder") == pm.PERMISSION_GRANTED ;
        if (granted) {
            return true ;
        } else {
            return false ;
        }
    }
}
