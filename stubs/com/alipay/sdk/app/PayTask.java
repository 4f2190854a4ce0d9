package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing service, not served). No payment is made: payV2 answers
 * "6001" (the user left the payment) unless a test's own call to setResultStatus sets another status.
 */
public class PayTask {

    private static String sResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status the next payV2 calls answer, e.g. "9000"; null goes back to unpaid.
     */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Answers at once, where the library blocks until the payment ends.
        String status = sResultStatus == null ? "6001" : sResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        return result;
    }
}
