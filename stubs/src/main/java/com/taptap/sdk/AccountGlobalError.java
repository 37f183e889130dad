// Stand-in for the TapTap SDK v3 sign-in error (not served by Maven Central).
package com.taptap.sdk;

import org.json.JSONObject;

public class AccountGlobalError {
    private final int code;
    private final String message;

    public AccountGlobalError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("error_description", message);
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
