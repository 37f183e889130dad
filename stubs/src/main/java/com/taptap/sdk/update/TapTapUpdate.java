// Stand-in for the TapTap SDK v4 update prompt (not served by Maven Central): a plain stand-in that
// keeps the callback; the user's answer in the TapTap app cannot come on this host.
package com.taptap.sdk.update;

import android.app.Activity;

public class TapTapUpdate {
    private static TapTapUpdateCallback pendingCallback;

    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        pendingCallback = callback;
    }
}
