// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (Alipay SDK not served here). It is a pay
// service that cannot pay: pay(...) always answers the Alipay result string for a payment the user
// cancelled (resultStatus 6001), in the format the app parses (model.PayResult).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={cancelled by user};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return RESULT_CANCELLED;
    }
}
