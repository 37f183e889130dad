/*
 * Stand-in for TapDB v3 analytics: keeps the client id, channel, user and properties it is given
 * and records each event and charge in RECORDED; calls before init are refused as the SDK's are.
 */
package com.tds.tapdb.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapDB {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static String host;
    private static boolean log;
    private static String clientId;
    private static String channel;
    private static String oaidCert;
    private static String user;
    private static String name;
    private static int level;
    private static String server;

    public static void setHost(String h) {
        host = h;
    }

    /**
     * Only stored here; this stub writes no log output, unlike the real SDK when logging is
     * enabled.
     */
    public static void enableLog(boolean enable) {
        log = enable;
    }

    public static void init(Context context, String clientId, String channel, String gameVersion) {
        init(context, clientId, channel, gameVersion, false, null);
    }

    /**
     * gameVersion and properties are ignored by this stub, whereas the real TapDB attaches them to
     * the data it reports.
     */
    public static void init(Context context, String clientId, String channel, String gameVersion,
                            boolean isCN, JSONObject properties) {
        if (context == null || clientId == null || clientId.isEmpty()) {
            throw new IllegalArgumentException("context and client id are required");
        }
        TapDB.clientId = clientId;
        TapDB.channel = channel;
        RECORDED.add("init " + clientId + " " + channel + " " + isCN);
    }

    public static void setOAIDCert(String cert) {
        oaidCert = cert;
    }

    private static void requireInit() {
        if (clientId == null) {
            throw new IllegalStateException("TapDB.init was not called");
        }
    }

    public static void setUser(String userId) {
        requireInit();
        user = userId;
        RECORDED.add("user " + userId);
    }

    public static void setName(String n) {
        requireInit();
        name = n;
    }

    public static void setLevel(int l) {
        requireInit();
        level = l;
        RECORDED.add("level " + l);
    }

    public static void setServer(String s) {
        requireInit();
        server = s;
        RECORDED.add("server " + s);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        requireInit();
        RECORDED.add("event " + eventName + (properties == null ? "" : " " + properties));
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        requireInit();
        RECORDED.add("charge " + orderId + " " + product + " " + amount + " " + currencyType + " " + payment);
    }

    public static void clearUser() {
        user = null;
        name = null;
    }
}
