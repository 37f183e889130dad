// Stand-in for the Aliyun number-authentication SDK (com.mobile.auth.gatewayauth): the look of its sign-in page.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    int screenOrientation;
    String privacyName;
    String privacyUrl;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setScreenOrientation(int orientation) {
            config.screenOrientation = orientation;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            config.privacyName = name;
            config.privacyUrl = url;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
