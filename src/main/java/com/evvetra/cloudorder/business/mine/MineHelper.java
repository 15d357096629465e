/*
 * Keeps the login state as one boolean preference and gates screens on it, opening LoginActivity
 * from startLoginActivity when that flag is not set.
 */
package com.evvetra.cloudorder.business.mine;

import android.app.Activity;
import android.content.Intent;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;

public class MineHelper {

    public static boolean isUserLogin() {
        // A missing key reads as false, so a fresh install counts as logged out.
        boolean result = SPUtil.getBoolean(Constants.SP_LOGIN_ISLOGIN, false);
        return result;
    }

    public static void setUserLoginSp (boolean islogin) {
        SPUtil.putBoolean(Constants.SP_LOGIN_ISLOGIN, islogin);
    }

    /**
     * Returns true only when already logged in; otherwise it starts LoginActivity and returns
     * false, so a caller goes on only on true.
     */
    public static boolean startLoginActivity(Activity act) {
        boolean result = false;
        if (isUserLogin()) {
            result = true;
        } else {
            Intent intent = new Intent(act, LoginActivity.class);
            act.startActivity(intent);
        }
        return result;
    }
}
