// Stand-in in stubs/ for Alipay's PayTask, a billing service that never takes money: pay() always
// answers unpaid, "resultStatus={6001};memo={...};result={}" (6001: the payment was not completed
// by the user); checkAccountIfExist() answers false. There is no way to make it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The one answer pay() gives. */
    public static final String UNPAID_RESULT =
            "resultStatus={6001};memo={payment not completed: no payment service on this device};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return UNPAID_RESULT;
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
