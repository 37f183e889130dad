// Stand-in for the TapTap SDK v4 init options (not served by Maven Central).
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapSdkOptions {
    final String clientId;
    final String clientToken;
    final int region;
    final String channel;
    boolean enableLog;
    JSONObject properties;

    public TapTapSdkOptions(String clientId, String clientToken, int region, String channel) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
        this.channel = channel;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "TapTapSdkOptions{clientId=" + clientId + ", region=" + region + ", channel=" + channel
                + ", enableLog=" + enableLog + ", properties=" + properties + "}";
    }
}
