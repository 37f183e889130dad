/*
 * Stand-in for the Ocean Engine (Bytedance) conversion SDK's event reporter: records each event it
 * is given (name and values) in RECORDED instead of sending it; nothing is recorded before
 * BDConvert.INSTANCE.init.
 */
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConvertReportHelper {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        if (!BDConvert.INSTANCE.isInited()) {
            throw new IllegalStateException("BDConvert is not initialized");
        }
        RECORDED.add(event);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        record("register " + method + " " + isSuccess);
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event + " " + params);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        record("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency
                + " " + isSuccess + " " + amount);
    }
}
