// Stand-in for the accelerator framework: its logger.
package com.tencent.mna.base.utils;

import android.util.Log;

public class LogUtils2 {
    public static void info(String msg) {
        Log.i("MNA", msg);
    }
}
