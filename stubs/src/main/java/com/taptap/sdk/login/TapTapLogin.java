// Stand-in for the TapTap SDK v4 sign-in (not served by Maven Central): a plain stand-in. There is
// no TapTap app or service on this host, so a login only keeps the caller's callback until the
// service's answer is delivered to it; a successful answer becomes the current account.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

public class TapTapLogin {
    private static TapTapCallback<TapTapAccount> pendingCallback;
    private static TapTapAccount currentAccount;

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        pendingCallback = new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount result) {
                currentAccount = result;
                callback.onSuccess(result);
            }

            @Override
            public void onFail(TapTapException exception) {
                callback.onFail(exception);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void logout() {
        currentAccount = null;
    }
}
