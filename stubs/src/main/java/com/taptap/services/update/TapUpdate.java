// Stand-in for the TapTap SDK v3 update prompt (not served by Maven Central): a plain stand-in that
// keeps the callback; the user's answer in the TapTap app cannot come on this host.
package com.taptap.services.update;

import android.app.Activity;

public class TapUpdate {
    private static TapUpdateCallback pendingCallback;

    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        pendingCallback = callback;
    }
}
