/*
 * Stand-in for the Pangle (CSJ) ad SDK's entry point, a plain ad service: init keeps the app id,
 * and createAdNative gives a loader for rewarded video ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        if (context == null || adConfig == null || adConfig.appId == null || adConfig.appId.isEmpty()) {
            throw new IllegalArgumentException("context and an app id are required");
        }
        config = adConfig;
    }

    public static boolean isInitSuccess() {
        return config != null;
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
