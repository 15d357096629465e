package com.evvetra.cloudorder.cart;

import android.app.Activity;
import com.alipay.sdk.app.PayTask;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test only: Alipay's PayTask answering paid (9000), to show the app's success path. */
@Implements(PayTask.class)
public class PaidPayTask {
    @Implementation
    protected void __constructor__(Activity activity) {
    }

    @Implementation
    protected String pay(String orderInfo) {
        return "resultStatus={9000};memo={};result={" + orderInfo + "}";
    }
}
