package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

/**
 * The in-memory values of this process: the same map that the bridge's save (persistence false)
 * writes and Api.isSigned reads.
 */
public class PnTemp {

    public static void remove(String key) {
        if (PnApplication.tempCache != null) {
            PnApplication.tempCache.remove(key);
        }
    }
}
