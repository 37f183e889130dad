// Stand-in for HMS IAP's com.huawei.hms.iap.Iap (library not served here): hands out the
// stand-in store client (StandInIapClient).
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new StandInIapClient(activity);
    }

    public static IapClient getIapClient(Context context) {
        return new StandInIapClient(context);
    }
}
