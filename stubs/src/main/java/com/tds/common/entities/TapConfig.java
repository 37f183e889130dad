// Stand-in for the TapTap SDK v3 init config (not served by Maven Central).
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    final Context context;
    final String clientId;
    final String clientToken;
    final String serverUrl;
    final int regionType;
    final TapDBConfig tapDBConfig;

    TapConfig(Builder builder) {
        context = builder.context;
        clientId = builder.clientId;
        clientToken = builder.clientToken;
        serverUrl = builder.serverUrl;
        regionType = builder.regionType;
        tapDBConfig = builder.tapDBConfig;
    }

    public static class Builder {
        private Context context;
        private String clientId;
        private String clientToken;
        private String serverUrl;
        private int regionType;
        private TapDBConfig tapDBConfig;

        public Builder withAppContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder withTapDBConfig(TapDBConfig tapDBConfig) {
            this.tapDBConfig = tapDBConfig;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
