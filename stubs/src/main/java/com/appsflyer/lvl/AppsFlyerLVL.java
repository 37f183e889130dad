// Stand-in for AppsFlyer's optional LVL module (com.appsflyer:lvl, not served at the SDK's version): the AppsFlyer SDK
// calls it inside a catch-all, but the JVM's verifier needs its types to load the SDK's caller. The licence
// check asks Google Play's licensing service, which this host has none of, so it reports a failure.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("no Google Play licensing service"));
    }
}
