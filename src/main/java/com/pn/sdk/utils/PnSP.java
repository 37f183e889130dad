/*
 * Persists SDK values in the private SharedPreferences file pn_shared under the KEY_ constants.
 * init opens the file once. put, getUniversal and remove reopen it from
 * PnApplication.mPnApplication if init was never called. put picks a typed setter from the value's
 * runtime class and writes synchronously with commit. get reads back without knowing the type by
 * trying getString, getInt, getLong, getBoolean and getFloat in turn, so callers receive whatever
 * type was stored and must cast it themselves.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

/**
 * SharedPreferences存储
 *
 */
public class PnSP {

    private final static String TAG = PnLog.LOG_TAG + "PnSP";

    private static final String FILE_NAME = "pn_shared";

    private static SharedPreferences sharedPreferences;

    /**
     * androidId
     */
    public final static String KEY_ANDROID_ID = "androidId";

    public final static String KEY_ONE_TOKEN = "oneToken";

    public final static String KEY_FIREBASE_TOKEN = "firebaseToken";

    /**
     * 应用id
     */
    public final static String KEY_APPID = "appid";

    /**
     * 应用key
     */
    public final static String KEY_APPKEY = "appkey";

    /**
     * 语言id
     */
    public final static String KEY_LANG_ID = "langid";

    /**
     * 渠道
     */
    public final static String KEY_CHNNEL = "channel";

    /**
     * 是否新设备
     */
    public final static String KEY_NEW_DEVICE = "new";

    /**
     * 服务器配置
     */
    public final static String KEY_SERVER_CONFIG = "config";

    /**
     * hashKey
     */
    public final static String KEY_HASH_KEY = "hashkey";

    /**
     * oaid
     */
    public final static String KEY_OAID = "oaid";

    public final static String KEY_DEVICE_ID = "deviceId";

    public final static String KEY_DENIED_PERMISSIONS = "deniedPermissions";

    public final static String KEY_PROHIBIT_PERMISSIONS = "prohibitPermissions";

    public final static String KEY_TRANSLATES_CONTENT = "translateContent";

    public final static String KEY_GAME_ACTIVITY = "gameActivity";

    public final static String KEY_MAIN_CLASS_NAME = "mainClassName";

    public final static String KEY_GDT_REGISTERED = "gdtRegistered";

    public final static String KEY_LOGIN_TYPE = "loginType";

    public final static String KEY_LOCAL_CONFIG_JSON = "localConfigJson";

    public final static String KEY_SIMULATED_CONSUME_FAIL = "simulatedConsumeFail";

    public final static String KEY_TAPDB_DEVICE_ID = "tapdbDeviceId";

    public final static String KEY_PRIVATE_PRODUCT_FLAG = "privateProductIdFlag";

    public final static String KEY_JWT = "jwt";

    /**
     * 已完成的交易ID集合
     */
    public final static String KEY_COMPLETED_TRANSACTION_IDS = "completedTransactionIds";

    /**
     * 本地保存的服务协议是否同意
     */
    public final static String KEY_TERMS_AGREE = "termsAgree";



    /**
     * Only the first call opens the file; later calls with another Context keep the existing
     * instance.
     */
    public static void init(Context context) {
        if (sharedPreferences == null) {
            PnLog.d(TAG, "初始化sharedPreferences.");
            sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }


    /**
     * Writes one value and commits before returning. A null value removes the key, and a
     * JSONObject is stored as its JSON text, so it comes back from get as a String.
     */
    public static void put(String key, Object value) {
        if (sharedPreferences == null) {
            PnLog.e(TAG, "PnSP.put(),重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null) {
            PnLog.d(TAG, "PnSP.put(), value is null, remove key");
            editor.remove(key);
            editor.commit();
            return;
        }
        if (value != null && value instanceof JSONObject) {
            editor.putString(key, value.toString());
            editor.commit();
            return;
        }
        // Dispatch is by simple class name, so only the boxed String, Integer, Boolean, Float and
        // Long types get typed storage. Anything else, e.g. a Double 5.0, is stored as the string
        // "5.0" and reads back as a String.
        String type = value.getClass().getSimpleName();
        PnLog.d(TAG, "PnSP.put(\"" + key + "\"," + value.toString() + ")" + "  值类型: " + type);
        if ("String".equals(type)) {
            editor.putString(key, String.valueOf(value));
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        } else {
            try {
                PnLog.d(TAG, "未知类型，转换成字符串存储。");
                editor.putString(key, String.valueOf(value));
            } catch (Exception e) {
                PnLog.e(TAG, "未知类型，存储失败！");
                e.printStackTrace();
            }
        }
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        editor.commit();
    }

    /**
     * 获取值，依次尝试按字符串、整数、长整数、布尔、浮点类型读取
     */
    public static Object get(String key, Object defaultObject) {
        return getUniversal(key, defaultObject);
    }

    /**
     * Returns null only when no preferences can be opened. When the key is absent, it returns
     * defaultObject unchanged, without converting it.
     */
    public static Object getUniversal(String key, Object defaultObject) {
        if (sharedPreferences == null) {
            PnLog.e(TAG, "PnSP重新初始化！");
            if (PnApplication.mPnApplication != null) {
                sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        if (sharedPreferences == null) {
            PnLog.e(TAG, "严重问题，不应该输出该日志，因电池管理内存被回收！sharedPreferences is null!");
            return null;
        }
        if (!sharedPreferences.contains(key)) {
            PnLog.d(TAG, "PnSP不存在：" + key + ", 返回默认值: " + defaultObject);
            return defaultObject;
        }
        try {
            // getString throws ClassCastException when the stored value is not a String, which
            // moves control to the next getter. Each fallback also converts defaultObject through
            // String.valueOf; a failed conversion such as Integer.valueOf("false") throws too and
            // likewise moves on.
            return sharedPreferences.getString(key, String.valueOf(defaultObject));
        } catch (Exception e) {
            PnLog.w(TAG, "sp.getString(" + key + ") has exception,执行getInt(" + key + ")");
            // Example with a stored long 7 and default 0: getString and getInt both throw
            // ClassCastException, and getLong returns 7L. With a stored boolean and default false,
            // Integer.valueOf("false") and Long.valueOf("false") fail, so getBoolean is the first
            // to succeed.
            try {
                return sharedPreferences.getInt(key, Integer.valueOf(String.valueOf(defaultObject)));
            } catch (Exception e2) {
                PnLog.w(TAG, "sp.getInt(" + key + ") has exception,执行getLong(" + key + ")");
                try {
                    return sharedPreferences.getLong(key, Long.valueOf(String.valueOf(defaultObject)));
                } catch (Exception e3) {
                    PnLog.w(TAG, "sp.getLong(" + key + ") has exception,执行getBoolean(" + key + ")");
                    try {
                        return sharedPreferences.getBoolean(key, Boolean.valueOf(String.valueOf(defaultObject)));
                    } catch (Exception e4) {
                        PnLog.w(TAG, "sp.getBoolean(" + key + ") has exception,执行getFloat(" + key + ")");
                        try {
                            return sharedPreferences.getFloat(key, Float.valueOf(String.valueOf(defaultObject)));
                        } catch (Exception e5) {
                            // Reached only when every getter failed, e.g. for a stored string set,
                            // which none of these getters can read.
                            PnLog.w(TAG, "sp.getFloat(" + key + ") has exception,return defaultValue: " + defaultObject);
                            PnLog.w(TAG, "sp.get(" + key + ") unkonw type has exception,return defaultValue: " + defaultObject);
                            return defaultObject;
                        }
                    }
                }
            }
        }
    }

    /**
     * Like put with a null value, this removes the key and commits synchronously; a missing key
     * leaves the file unchanged.
     */
    public static void remove(String key) {
        if (sharedPreferences == null) {
            PnLog.e(TAG, "remove(" + key + ") PnSP重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().remove(key).commit();
    }

}
