// Stand-in for the Xiaomi GetApps install-referrer library (com.miui.referrer, not served), which the AppsFlyer
// SDK uses when present and which the JVM's verifier needs to load AppsFlyer's init: the connection callback.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
