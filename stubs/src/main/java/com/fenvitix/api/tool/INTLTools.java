// Stand-in for the INTL SDK host's tool functions.
package com.fenvitix.api.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class INTLTools {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
