// Stand-in for Tencent Beacon's reporting settings (com.tencent.beacon.event.open.BeaconConfig).
package com.tencent.beacon.event.open;

public class BeaconConfig {
    private final String androidId;
    private final String uploadHost;

    private BeaconConfig(Builder builder) {
        androidId = builder.androidId;
        uploadHost = builder.uploadHost;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAndroidID() {
        return androidId;
    }

    public String getUploadHost() {
        return uploadHost;
    }

    public static class Builder {
        private String androidId;
        private String uploadHost;

        public Builder setAndroidID(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Builder setUploadHost(String uploadHost) {
            this.uploadHost = uploadHost;
            return this;
        }

        public BeaconConfig build() {
            return new BeaconConfig(this);
        }
    }
}
