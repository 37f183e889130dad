// Stand-in for the TapTap SDK v4 device-id (TDID) service interface (not served by Maven Central).
package com.taptap.sdk.common.services;

public interface GidService {
    interface TdidCallback {
        void onTdidUpdated(String tdid);
    }

    void registerTdidCallback(TdidCallback callback);

    String getCurrentTdid();
}
