/*
 * Thin pass-through to android.util.Log for info and error lines, with no filtering of its own.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
