// Stand-in for HMS IAP's com.huawei.hms.iap.entity.StartIapActivityResult (library not served here):
// holds the Intent of the store's subscription page.
package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.content.Intent;

public class StartIapActivityResult {
    private final Intent intent;

    public StartIapActivityResult(Intent intent) {
        this.intent = intent;
    }

    public void startActivity(Activity activity) {
        activity.startActivity(intent);
    }
}
