// Stand-in for the TapTap SDK v4 analytics calls (not served by Maven Central): a plain stand-in,
// nothing is sent from this host.
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapEvent {
    public static void setUserId(String userId, JSONObject properties) {
    }

    public static void setUserId(String userId) {
    }

    public static void userUpdate(JSONObject properties) {
    }

    public static void deviceUpdate(JSONObject properties) {
    }

    public static void userInitialize(JSONObject properties) {
    }

    public static void clearUser() {
    }

    public static void logPurchasedEvent(TapTapPurchasedEvent event) {
    }

    public static void logEvent(String eventName, JSONObject properties) {
    }
}
