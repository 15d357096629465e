// Stand-in in stubs/ for Alipay's PayTask, a billing service that never takes money: pay() always
// answers unpaid, "resultStatus={4000};memo={...};result={}" (4000: the payment
// failed); checkAccountIfExist() answers false. There is no way to make it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The one answer pay() gives. */
    public static final String UNPAID_RESULT =
            "resultStatus={4000};memo={payment failed: no payment service on this device};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return UNPAID_RESULT;
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
