/*
 * Reads or writes plain text on the system clipboard, where an empty text argument means read and
 * a non-empty one means write. From Android 10 (API 29) the work runs on an activity's window. The
 * runnable is posted to its decor view so it runs later on the main thread while the window is
 * attached, since that release lets only the focused app read the clipboard. Otherwise it runs at
 * once through the application context.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

public class ClipboardUtil {

    private static final String TAG = "PnSDK ClipboardUtil";

    /**
     * On the paths shown, every empty or failed read delivers "", never null.
     */
    public interface ClipboardCallback {
        void invoke(String data);
    }

    /**
     * getClipboardText
     */
    public static void getClipboardText(Activity activity, ClipboardCallback callback) {
        // A null activity on newer releases falls back to the synchronous application-context
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            PnLog.d(TAG, "getClipboardText  >=Build.VERSION_CODES.Q");
            getTextFromClipFroAndroidQ(activity, callback, "");
        } else {
            PnLog.d(TAG, "getClipboardText  <Build.VERSION_CODES.Q");
            String text = getTextFromClip("");
            // Here the callback runs before this method returns; on the posted path it runs later.
            callback.invoke(text);
        }
    }

    /**
     * setClipboardText
     * @param text
     */
    public static void setClipboardText(Activity activity, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            PnLog.d(TAG, "setClipboardText  >=Build.VERSION_CODES.Q");
            // Non-empty text takes the write branch, so the null callback is never touched.
            getTextFromClipFroAndroidQ(activity, null, text);
        } else {
            PnLog.d(TAG, "setClipboardText  <Build.VERSION_CODES.Q");
            // The return value is dropped; the write branch always returns "".
            getTextFromClip(text);
        }
    }

    private static void getTextFromClipFroAndroidQ(final Activity activity, final ClipboardCallback callback, final String saveText)
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(
                        activity.CLIPBOARD_SERVICE);
                if (clipboardManager == null) {
                    if (callback != null) {
                        callback.invoke("");
                    }
                    return;
                }

                // Empty saveText selects reading, and a non-empty one selects writing.
                if (TextUtils.isEmpty(saveText)) {
                    if (!clipboardManager.hasPrimaryClip()) {
                        callback.invoke("");
                        return;
                    }
                    ClipData cd = clipboardManager.getPrimaryClip();
                    if (cd == null || cd.getItemCount() < 1) {
                        callback.invoke("");
                        return;
                    }
                    // Only the first item is read; an item holding just a URI has no text and
                    // yields "".
                    ClipData.Item item = cd.getItemAt(0);
                    if (item == null) {
                        callback.invoke("");
                        return;
                    }
                    CharSequence pasteText = item.getText();
                    if (TextUtils.isEmpty(pasteText)) {
                        callback.invoke("");
                    } else {
                        callback.invoke(pasteText.toString());
                    }
                } else {
                    ClipData clipData = ClipData.newPlainText("pnsdk data", saveText);
                    clipboardManager.setPrimaryClip(clipData);
                }
            }
        };
        // Activity.registerActivityLifecycleCallbacks exists only from API 29, which matches the Q
        // check in both callers. The callbacks fire for this activity alone.
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // Drops the runnable if the activity is destroyed before it runs, so it never
                // touches a dead window.
                activity.getWindow().getDecorView().removeCallbacks(runnable);
            }
        });
        activity.getWindow().getDecorView().post(runnable);
    }

    /*
     *剪切板管理工具类
     *text为空则获取，
     * 否则设置
     */
    private static String getTextFromClip(String text)
    {
        // Needs PnApplication.mPnApplication to be set before any call on this path.
        ClipboardManager cmb = (ClipboardManager) PnApplication.mPnApplication.getSystemService(
                Context.CLIPBOARD_SERVICE);
        if (cmb == null) {
            return "";
        }

        if (TextUtils.isEmpty(text)) {
            if (!cmb.hasPrimaryClip()) {
                return "";
            }
            ClipData cd = cmb.getPrimaryClip();
            if (cd == null || cd.getItemCount() < 1) {
                return "";
            }
            ClipData.Item item = cd.getItemAt(0);
            if (item == null) {
                return "";
            }
            CharSequence pasteText = item.getText();
            if (TextUtils.isEmpty(pasteText)) {
                return "";
            } else {
                return pasteText.toString();
            }
        } else {
            ClipData clipData = ClipData.newPlainText("pnsdk data", text);
            cmb.setPrimaryClip(clipData);
            // Writing has no result, so "" is returned to keep the single return type.
            return "";
        }
    }
}
