/*
 * Reads SDK settings as strings from a JSON config that is parsed once and kept in the shared
 * PnApplication.configJSONObject. On the first lookup the JSON text comes from the PnSP entry
 * localConfigJson, or, if that is empty, from the asset pnsdk/config.json, which is then written
 * back to PnSP so later loads skip the asset. The constants are the key names callers pass to
 * getConfig.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PnConfigParameterUtil {

    private static final String TAG = "PnSDK PnConfigParameterUtil";

    public static final String CONFIG_KEY_CHANNEL = "channel";
    public static final String CONFIG_KEY_REGION = "region";
    public static final String CONFIG_KEY_TERM_METHOD = "term_method";

    public static final String CONFIG_KEY_APPID = "appid";
    public static final String CONFIG_KEY_CHANNEL_VALUE_INTERNATIONAL = "international";

    public static final String CONFIG_KEY_LANGUAGE = "default_language";
    public static final String CONFIG_KEY_AF_DEV = "appflyer";

    public static final String CONFIG_KEY_WX_APPID = "wx_appid";
    public static final String CONFIG_KEY_WX_UNIVERSAL_LINK = "wx_universal_link";
    public static final String CONFIG_KEY_QQ_APPID = "qq_appid";
    public static final String CONFIG_KEY_FACEBOOK_APPID = "facebook_appid";
    public static final String CONFIG_KEY_TIKTOK_APPID = "tiktok_appid";
    /**
     * Holds the same key string as CONFIG_KEY_WX_APPID, so both constants read the same entry.
     */
    public static final String CONFIG_KEY_WECHAT_APPID = "wx_appid";
    public static final String CONFIG_KEY_GOOGLE_SERVER_CLIENT_ID = "google_service_client_id";
    public static final String CONFIG_KEY_TWITTER_KEY = "twitter_key";
    public static final String CONFIG_KEY_TWITTER_SECRET = "twitter_secret";
    public static final String CONFIG_KEY_TOUTIAO_APPID = "toutiao_appid";
    public static final String CONFIG_KEY_GDT_APPID = "gdt_appid";
    public static final String CONFIG_KEY_GDT_SECRET = "gdt_secretkey";
    public static final String CONFIG_KEY_MEIZU_APPID = "meizu_appid";
    public static final String CONFIG_KEY_MEIZU_APPKEY = "meizu_appkey";
    public static final String CONFIG_KEY_OPPO_APPKEY = "oppo_appkey";
    public static final String CONFIG_KEY_OPPO_APPSECRET = "oppo_appsecret";
    public static final String CONFIG_KEY_MI_PUSH_APPID = "mipush_appid";
    public static final String CONFIG_KEY_MI_PUSH_APPKEY = "mipush_appkey";

    public static final String CONFIG_KEY_ALI_PUSH_ID = "alipush_id";
    public static final String CONFIG_KEY_ALI_PUSH_SECRET = "alipush_secret";

    public static final String CONFIG_KEY_ATAUTH = "atauth";
    public static final String CONFIG_KEY_NTAUTH_KEY = "ntauth_key";

    public static final String CONFIG_KEY_TAPDB_APPID = "tapdb";
    @Deprecated
    public static final String CONFIG_KEY_TAPDB_CLIENT_ID = "tapdb_client_id";
    public static final String CONFIG_KEY_TAPDB_DOMAIN = "tapdb_host";
    public static final String CONFIG_KEY_APPLOVIN_TAPDB = "applovin_tapdb";
    public static final String CONFIG_KEY_APPLOVIN_UNIT_ID = "applovin_unit_id";

    public static final String CONFIG_KEY_TAP_CLIENTID = "tap_clientid";
    public static final String CONFIG_KEY_TAP_REGION = "tap_region";
    public static final String CONFIG_KEY_CUSTOM_ORIENTATION = "custom_orientation";
    public static final String CONFIG_KEY_FB_AUTOLOG = "fb_autolog";
    public static final String CONFIG_KEY_TAP_SERVER_URL = "tap_server";
    public static final String CONFIG_OAID_CERT = "oaid_cert";

    public static final String CONFIG_KEY_TAP_CLIENTTOKEN = "tap_client_token";
    public static final String CONFIG_CSJ_APPID = "csj_appid";
    public static final String CONFIG_CSJ_UNITID = "csj_unitid";

    /**
     * Falls back to an empty string when the key is absent or the config cannot be parsed.
     */
    public static String getConfig(String key) {
        return getConfig(key, "");
    }

    public static String getConfig(String key, String defaultValue) {

        // Loads lazily on first use; the parsed object stays in a static field, so later calls
        // only do the key lookup.
        if (PnApplication.configJSONObject == null) {
            String localConfigJson = (String) PnSP.get("localConfigJson", "");
            // Once localConfigJson has been stored, the stored copy is used on later runs instead
            // of the asset.
            if (TextUtils.isEmpty(localConfigJson)) {
                localConfigJson = PnUtils.getAssetsJson("pnsdk/config.json");
                PnSP.put("localConfigJson", localConfigJson);
            }
            try {
                // If parsing fails the field stays null and defaultValue is returned, so the next
                // call tries the whole load again.
                PnApplication.configJSONObject = new JSONObject(localConfigJson);
            } catch (JSONException e) {
                PnLog.d(TAG, "获取pnsdk/config.json中的内容失败");
                e.printStackTrace();
                return defaultValue;
            }
        }

        String value = defaultValue;
        // A missing key keeps defaultValue; org.json getString also turns numbers and booleans
        // into their string form, e.g. true becomes "true".
        if (PnApplication.configJSONObject.has(key)) {
            try {
                value = PnApplication.configJSONObject.getString(key);
            } catch (JSONException e) {
                PnLog.d(TAG, "获取" + key + "的值失败");
                e.printStackTrace();
            }
        }

        return value;
    }

}
