// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing stand-in. No
// payment is made: payV2 answers unpaid, resultStatus "6001" (user cancelled) with an empty result.
// Only a test's own call to setPayResult can make it give another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> payResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the map later payV2 calls return; null restores the unpaid answer. */
    public static void setPayResult(Map<String, String> result) {
        payResult = result;
    }

    /**
     * orderInfo and showPayLoading are ignored here; the Alipay SDK's payV2 opens its payment
     * screen for orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (payResult != null) {
            return new HashMap<>(payResult);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        return result;
    }
}
