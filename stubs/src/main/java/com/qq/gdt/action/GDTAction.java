/*
 * Stand-in for the Tencent GDT user-action SDK: keeps the app id given to init and records each
 * action it is given in RECORDED once started. No ad click reaches this host, so the click id is
 * whatever a launch recorded, "" by default.
 */
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static String appId;
    private static boolean started;

    public static void init(Context context, String userActionSetId, String secretKey) {
        if (context == null || userActionSetId == null || userActionSetId.isEmpty()
                || secretKey == null || secretKey.isEmpty()) {
            throw new IllegalArgumentException("context, id and secret key are required");
        }
        appId = userActionSetId;
    }

    public static void start() {
        if (appId == null) {
            throw new IllegalStateException("GDTAction.init was not called");
        }
        started = true;
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    public static void logAction(String type, JSONObject params) {
        if (!started) {
            throw new IllegalStateException("GDTAction.start was not called");
        }
        RECORDED.add(params == null ? type : type + " " + params);
    }

    public static String getClickID(Context context) {
        return context.getSharedPreferences("gdt_action", Context.MODE_PRIVATE).getString("click_id", "");
    }
}
