// Stand-in for the TapTap SDK v3 sign-in (not served by Maven Central): a plain stand-in. There is
// no TapTap app or service on this host, so a login only waits for the service's answer, which
// goes to the registered callback.
package com.taptap.sdk;

import android.app.Activity;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static TapLoginResultCallback loginCallback;
    private static String[] requestedScopes;

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void startTapLogin(Activity activity, String[] scopes) {
        requestedScopes = scopes;
    }

    public static void logout() {
        requestedScopes = null;
    }
}
