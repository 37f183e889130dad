// Stand-in for the Aliyun EMAS push SDK (com.alibaba.sdk.android.push), which no registry here serves.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    final Application application;
    final String appKey;
    final String appSecret;

    private PushInitConfig(Builder builder) {
        application = builder.application;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
    }

    public static class Builder {
        private Application application;
        private String appKey;
        private String appSecret;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(this);
        }
    }
}
