// Stand-in for the TapTap SDK v4 service registry (not served by Maven Central): no TapTap service
// is registered on this host, so every lookup answers null.
package com.taptap.sdk.servicemanager;

public class ServiceManager {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public <T> T getService(Class<T> serviceClass) {
            return null;
        }
    }
}
