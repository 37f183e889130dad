/*
 * Wraps android.util.Log with two families of level methods. The v, d, i, w, e and f methods print
 * only while the static DEBUG flag is true, and the _out variants print regardless of it. Every
 * method drops null or empty messages before logging. d_out, d_out_thirddata and e also forward
 * the text to LogOverlayManager. i_permission is gated by isOutLog instead of DEBUG.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志处理
 *
 */
public class PnLog {

    /**
     * Switch for the non-_out methods; it starts false, so those methods print nothing until some
     * caller sets it to true.
     */
    public static boolean DEBUG;

    /**
     * Prefix that other classes join with their own name to build tags, e.g. "PnSDK " +
     * "PnMessage".
     */
    public static final String LOG_TAG = "PnSDK ";

    /**
     * 是否输出权限打印日志
     */
    public static final String LOG_PERMISSIONS_TAG = "debug.pnlog.output";

    /**
     * Separate switch read only by i_permission, so permission logging can be turned on without
     * enabling DEBUG.
     */
    public static boolean isOutLog = false;

    static String className;

    static String methodName;

    static int lineNumber;

    private PnLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static String createLog(String log) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(methodName);
        buffer.append("(").append(className).append(":").append(lineNumber).append(")");
        buffer.append(" -->> " + log);
        return buffer.toString();
    }
    private static void getMethodNames(StackTraceElement[] sElements) {
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    public static void v(String tag, String msg) {
        if (PnLog.DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.v(tag, msg);
            }
        }
    }

    public static void v_out(String tag, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                Log.v(tag, msg);
            }
    }

    public static void d(String tag, String msg) {
        if (PnLog.DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(tag, msg);
            }
        }
    }

    public static void d_out(String tag, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(tag, msg);
                // Besides logcat, the message goes to LogOverlayManager.log, whatever the DEBUG
                // setting.
                LogOverlayManager.log(msg);
            }
    }

    /**
     * Sends the text only to LogOverlayManager, without writing anything to logcat.
     */
    public static void d_out_thirddata(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            LogOverlayManager.log(msg);
        }
    }

    public static void i(String tag, String msg) {
        if (PnLog.DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
        }
    }

    public static void i_out(String tag, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
    }

    public static void w(String tag, String msg) {
        if (PnLog.DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.w(tag, msg);
            }
        }
    }

    public static void w_out(String tag, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (PnLog.DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
                // Unlike the other DEBUG-gated methods, errors are also pushed to
                // LogOverlayManager.log_error, but only while DEBUG is true.
                LogOverlayManager.log_error(msg);
            }
        }
    }

    public static void e_out(String tag, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }
    }

    public static void f(String tag, String msg) {
        if (PnLog.DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                // Log.wtf reports a condition that should never happen; depending on system
                // settings it can do more than write a line.
                Log.wtf(tag, msg);
            }
        }
    }

    public static void f_out(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.wtf(tag, msg);
        }
    }

    public static void i_permission(String tag, String msg) {
        if (isOutLog) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
        }
    }
}
