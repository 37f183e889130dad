// Stand-in for the Xiaomi GetApps install-referrer library (com.miui.referrer, not served), which the AppsFlyer
// SDK uses when present and which the JVM's verifier needs to load AppsFlyer's init. The client binds to the
// GetApps store; this host has no such store, so a connection attempt answers SERVICE_UNAVAILABLE and the
// client never becomes ready.
package com.miui.referrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GetAppsReferrerClient {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    private boolean ready;

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder(context);
        }
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public GetAppsReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("context is required");
            }
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(final GetAppsReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        if (!ready) {
            throw new IllegalStateException("GetApps referrer service is not connected");
        }
        return null;
    }

    public void endConnection() {
        ready = false;
    }
}
