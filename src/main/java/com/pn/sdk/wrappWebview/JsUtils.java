/*
 * Posts a Runnable to the main thread, using the application's main executor on API 28 and later
 * and a main-looper Handler before that.
 */
package com.pn.sdk.wrappWebview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pn.sdk.application.PnApplication;

public class JsUtils {
    public static void executeMain(Runnable runnable){
        // Context.getMainExecutor exists only from API 28, so older devices fall back to a Handler
        // on the main looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PnApplication.mPnApplication.getMainExecutor().execute(runnable);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

}
