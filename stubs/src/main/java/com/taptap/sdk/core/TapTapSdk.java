// Stand-in for the TapTap SDK v4 entry point (not served by Maven Central): keeps the options it
// was started with; there is no TapTap service on this host.
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }
}
