// Stand-in for the TapTap SDK v3 access token (not served by Maven Central).
package com.taptap.sdk;

import org.json.JSONObject;

public class AccessToken {
    private final String kid;
    private final String macKey;

    public AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.macKey = macKey;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("kid", kid);
            json.put("mac_key", macKey);
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
