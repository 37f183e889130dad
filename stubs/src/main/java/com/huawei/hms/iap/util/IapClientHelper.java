// Stand-in for HMS IAP's com.huawei.hms.iap.util.IapClientHelper (library not served here): reads
// the store page's answer from its result Intent (extras "returnCode" and "carrierId").
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? OrderStatusCode.ORDER_STATE_CANCEL : data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL);
    }

    public static String parseCarrierIdFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra("carrierId");
    }
}
