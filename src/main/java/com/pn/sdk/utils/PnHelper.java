/*
 * Groups small UI helpers: a shared double-tap guard, resource id lookups, strings in a chosen
 * language, and a toast call that runs on the main thread.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pn.sdk.application.PnApplication;

public class PnHelper {

    private static final String TAG = "PnSDK PnHelper";

    private static final int SPACE_TIME = 500;
    /**
     * Shared by every caller, so taps on different buttons within SPACE_TIME also count as a
     * double click.
     */
    private static long lastClickTime;

    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    /**
     * Returns true when called within 500 ms of the previous call, e.g. calls at 1000 and 1300 ms
     * differ by 300 and give true; the time is stored on every call, so a steady stream of fast
     * taps keeps returning true.
     */
    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isDoubleClick;
        if (currentTime - lastClickTime <= SPACE_TIME) {
            isDoubleClick = true;
        } else {
            isDoubleClick = false;
        }
        lastClickTime = currentTime;
        return isDoubleClick;
    }

    /**
     * 指定语言获取字符串
     */
    public static String getStringByLanguage(Activity activity, String stringName, String local) {
        // getIdentifier gives 0 when no string of that name exists, and getString(0) then throws
        // Resources.NotFoundException to the caller.
        return LocaleConfigurationWrapper.getLocaleResource(activity, LocaleConfigurationWrapper.getLocale(local))
                .getString(getIdentifier(activity, stringName, "string"));
    }

    /**
     * 指定语言获取字符串
     */
    public static String getStringByLanguage(Context context, String stringName, String local) {
        return LocaleConfigurationWrapper.getLocaleResource(context, LocaleConfigurationWrapper.getLocale(local))
                .getString(getIdentifier(context, stringName, "string"));
    }

    public static int getIdentifier(String name, String defType) {
        return PnApplication.mPnApplication.getResources().getIdentifier(name, defType, PnApplication.mPnApplication.getPackageName());
    }

    public static int getIdentifier(Context context, String name, String defType) {
        return context.getApplicationContext().getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static void showToast(final Activity activity, final String msg) {
        PnLog.d(TAG, "showToast msg: " + msg);
        // Both branches post to the main thread, so this may be called from any thread; the
        // message shows after this returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PnApplication.mPnApplication.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(activity, msg);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(activity, msg);
                }
            });
        }
    }

}
