/*
 * Billing stand-in for the Alipay SDK's PayTask (a payment service that is not rebuilt here): no payment
 * is ever made, so payV2 answers "not paid" (resultStatus 6001). Only a test's own call to
 * answerPaidForTest may make it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: what payV2 answers from now on. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paidForTest ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paidForTest ? "" : "not paid");
        return result;
    }
}
