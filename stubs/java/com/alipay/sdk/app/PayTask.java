/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): taking a payment is billing, which is not rebuilt here, so
 * this stand-in never pays. payV2 answers like a payment the user did not complete: resultStatus "6001".
 * For tests only: setPaidForTest(true) (a test's own call) makes it answer resultStatus "9000" (paid) instead.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest;

    /** For tests only: true makes every later payV2 answer "9000" (paid); false (the default) answers "6001". */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PayTask(Activity activity) {
    }

    /** The result of paying orderInfo: keys resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Answers at once; Alipay's payV2 blocks until the user finishes paying.
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
