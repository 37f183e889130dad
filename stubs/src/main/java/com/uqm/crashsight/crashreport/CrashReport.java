// Stand-in for CrashSight's crash reporter (com.uqm.crashsight.crashreport.CrashReport): it holds
// the settings the app gives it and whether reporting is on. No report is sent from this build.
package com.uqm.crashsight.crashreport;

import android.content.Context;

public class CrashReport {
    public static String serverUrl;
    public static String userId;
    public static String appId;
    public static String appVersion;
    public static boolean enabled;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void initCrashReport(Context context, String crashSightAppId, boolean isDebug) {
        appId = crashSightAppId;
        enabled = true;
    }

    public static void setAppVersion(Context context, String version) {
        appVersion = version;
    }

    public static void closeCrashReport() {
        enabled = false;
    }
}
