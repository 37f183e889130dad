// Stand-in for the INTL SDK host's entry point (com.fenvitix.api.INTLSDK): holds the current activity and
// takes the host activity's intent, result and deep-link calls. Plain: it records what it is handed.
package com.fenvitix.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLSDK {
    private static Activity sActivityCur;
    private static boolean sInitialized;

    public static void setActivityCur(Activity activity) {
        sActivityCur = activity;
    }

    public static Activity getActivityCur() {
        return sActivityCur;
    }

    public static Activity getActivity() {
        return sActivityCur;
    }

    public static void initialize(Activity activity) {
        if (sActivityCur == null) sActivityCur = activity;
        sInitialized = true;
        INTLLog.i("INTLSDK initialize " + activity);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void onNewIntent(Intent intent) {
        INTLLog.i("INTLSDK onNewIntent " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("INTLSDK onActivityResult " + requestCode + " " + resultCode);
    }

    public static class Deeplink {
        private static String sLastUrl;

        public static void receive(String url) {
            sLastUrl = url;
            INTLLog.i("INTLSDK Deeplink receive " + url);
        }

        public static String getLastUrl() {
            return sLastUrl;
        }
    }

    public static class Auth {
        private static final INTLAuthResult sAuthResult = new INTLAuthResult();

        /** The last login's result; nobody is logged in here, so openid_ stays null. */
        public static INTLAuthResult getAuthResult() {
            return sAuthResult;
        }
    }

    public static class Analytics {
        public static void reportAFDeepLinkEvent(String eventName, HashMap<String, String> params, String extraJson) {
            INTLLog.i("INTLSDK reportAFDeepLinkEvent " + eventName + " " + params + " " + extraJson);
        }
    }
}
