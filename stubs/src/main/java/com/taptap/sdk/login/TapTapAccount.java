// Stand-in for the TapTap SDK v4 signed-in account (not served by Maven Central).
package com.taptap.sdk.login;

public class TapTapAccount {
    private final Object accessToken;

    public TapTapAccount(Object accessToken) {
        this.accessToken = accessToken;
    }

    public Object getAccessToken() {
        return accessToken;
    }
}
