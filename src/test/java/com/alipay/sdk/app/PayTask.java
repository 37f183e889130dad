// Test double of Alipay's cashier, ahead of the served SDK's PayTask on the test class path (Robolectric cannot
// instrument that obfuscated class, so it cannot be shadowed): answers with the status a test sets, unpaid by default.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** "9000" paid, "6001" cancelled by the user, "4000" failed... */
    public static String status = "6001";
    public static String lastOrder;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
