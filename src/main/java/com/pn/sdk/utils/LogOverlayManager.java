/*
 * Keeps two bounded in-memory log buffers, one for general messages and one for errors, and
 * forwards each new message to an on-screen DebugLogOverlay when one exists. Nothing is recorded
 * or shown unless PnLog.DEBUG is set, and the error path also needs isShowError. Messages logged
 * before an overlay is opened still go into its buffer. Each overlay is built once with its
 * buffer, then reused, with onActivityChanged called for every activity passed in.
 */
package com.pn.sdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogOverlayManager {

    private static final String TAG = "PnSDK LogOverlayManager";

    private static DebugLogOverlay debugLogOverlay;
    private static DebugLogOverlay errorLogOverlay;
    /**
     * Synchronized so log calls from different threads can share the list; the same list instance
     * is handed to the overlay constructor.
     */
    private static List<String> logMessages = Collections.synchronizedList(new ArrayList<String>());
    private static List<String> errorLogMessages = Collections.synchronizedList(new ArrayList<String>());
    public static int MaxLogSize = 100;

    private static boolean isShowError = false;

    public static void openLogOverlay(Activity activity) {
        openDebugLogOverlay(activity);
        openErrorLogOverlay(activity);
    }


    public static void log(String message) {
        if (!PnLog.DEBUG) {
            return;
        }
        // Drops the oldest entry once full: with MaxLogSize 100 and 100 entries, index 0 goes and
        // the add brings it back to 100; only one entry is removed per call, so lowering
        // MaxLogSize does not shrink a larger buffer.
        if (logMessages.size() >= MaxLogSize) {
            logMessages.remove(0);
        }
        logMessages.add(message);

        if (debugLogOverlay != null) {
            debugLogOverlay.log(message);
        }
    }


    public static void log_error(String message) {
        if ((!PnLog.DEBUG) || (!isShowError)) {
            return;
        }
        if (errorLogMessages.size() >= MaxLogSize) {
            errorLogMessages.remove(0);
        }
        errorLogMessages.add(message);

        if (errorLogOverlay != null) {
            errorLogOverlay.log(message);
        }
    }

    private static void openDebugLogOverlay(Activity activity) {
        PnLog.d(TAG, "openDebugLogOverlay() called with: activity = [" + activity + "]");
        if (!PnLog.DEBUG) {
            return;
        }
        if (debugLogOverlay == null) {
            debugLogOverlay = new DebugLogOverlay(activity, logMessages, false);
        }
        debugLogOverlay.onActivityChanged(activity);
        debugLogOverlay.show();
    }

    private static void openErrorLogOverlay(Activity activity) {
        PnLog.d(TAG, "openErrorLogOverlay() called with: activity = [" + activity + "]");
        if ((!PnLog.DEBUG) || (!isShowError)) {
            return;
        }
        if (errorLogOverlay == null) {
            errorLogOverlay = new DebugLogOverlay(activity, errorLogMessages, true);
        }
        errorLogOverlay.onActivityChanged(activity);
        errorLogOverlay.show();
    }

    public static void closeDebugLogOverlay() {
        if (!PnLog.DEBUG) {
            return;
        }
        if (debugLogOverlay != null) {
            debugLogOverlay.hide();
        }
    }
}
