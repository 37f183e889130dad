// Stand-in for HMS IAP's com.huawei.hms.iap.entity.PurchaseIntentResult (library not served here):
// its Status resolves to the checkout page.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
