/* Stand-in for the Tencent GDT standard actions: each one is recorded through GDTAction. */
package com.qq.gdt.action;

/**
 * Actions become space-joined strings in GDTAction.RECORDED; nothing is sent to Tencent.
 */
public class ActionUtils {
    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.logAction("REGISTER " + method + " " + isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        GDTAction.logAction("LOGIN " + method + " " + isSuccess);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.logAction("UPDATE_LEVEL " + level);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        GDTAction.logAction("PURCHASE " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + value + " " + isSuccess);
    }
}
