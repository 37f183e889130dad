// Stand-in for the TapTap SDK v3 bootstrap (not served by Maven Central): keeps the config it was
// started with; there is no TapTap service on this host.
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static TapConfig config;

    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
    }
}
