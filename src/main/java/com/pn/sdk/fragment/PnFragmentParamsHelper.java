/*
 * Builds the argument Bundles for the SDK's web pages. Each Bundle carries the page url, a type,
 * the page data as a JSON string under "result", and an openBilling flag. Most public methods go
 * through page(), which points url at the local pages folder as type + ".html", and data(), which
 * merges the caller's extra map with fixed key/value pairs. getOpenUrlParams keeps the caller's
 * url instead. getRequestPermissionParams also adds the raw permissions array that
 * PnPermissionFragment reads. Payment is the only page built with openBilling true.
 */
package com.pn.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * PnMainActivity各类型页面的参数：url（页面地址）、type（页面类型）、result（页面数据，JSON字符串）、openBilling。
 * 页面以类型命名，位于assets/pnsdk/ui/assets/html/pages/。
 */
public class PnFragmentParamsHelper {
    private static final String PAGES = "file:///android_asset/pnsdk/ui/assets/html/pages/";

    private static Bundle page(String type, JSONObject result, boolean openBilling) {
        Bundle bundle = new Bundle();
        // The page file is named after the type, e.g. type "payment" gives PAGES + "payment.html".
        bundle.putString("url", PAGES + type + ".html");
        bundle.putString("type", type);
        // A null result would throw here; every caller in this file passes a JSONObject from
        // data() or a new one.
        bundle.putString("result", result.toString());
        bundle.putBoolean("openBilling", openBilling);
        return bundle;
    }

    /** 页面数据：附加参数map加上成对给出的键值 */
    private static JSONObject data(Map map, Object... keyValues) {
        // The map's entries go in first, so a fixed pair with the same key overwrites them, e.g.
        // map {"target":"x"} plus "target","userCenter" ends as "userCenter".
        JSONObject json = map == null ? new JSONObject() : new JSONObject(map);
        try {
            // keyValues must have even length: index i is the key and i + 1 is its value, and each
            // key is cast to String.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 登录页面 */
    public static Bundle getMainParams() {
        return page("main", new JSONObject(), false);
    }

    public static Bundle getOpenUrlParams(String url, Map map) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("type", "openUrl");
        // The whole extra map, sdkOpenTerm included, also goes into the page data.
        bundle.putString("result", data(map).toString());
        bundle.putBoolean("openBilling", false);
        if (map != null && map.containsKey("sdkOpenTerm")) {
            // Any value whose string form is "true" in any case gives true, e.g. "TRUE" gives
            // true, 1 gives false.
            bundle.putBoolean("sdkOpenTerm", Boolean.parseBoolean(String.valueOf(map.get("sdkOpenTerm"))));
        }
        return bundle;
    }

    public static Bundle getPaymentParmas(String productid, String srvid, String nonce, Map map) {
        return page("payment", data(map, "productid", productid, "srvid", srvid, "nonce", nonce), true);
    }

    /** userCenter、bugReport */
    public static Bundle getNavigateParams(String controller, String server, String SDKServer, String payServer, Map map) {
        // controller names both the page file and the target, e.g. "userCenter" loads
        // userCenter.html.
        return page(controller, data(map, "target", controller, "server", server, "SDKServer", SDKServer, "payServer", payServer), false);
    }

    public static Bundle getAppReviewParams(String server, String SDKServer, String payServer, Map map) {
        return page("appreview", data(map, "target", "appreview", "server", server, "SDKServer", SDKServer, "payServer", payServer), false);
    }

    public static Bundle getServiceParams(String controller, String service, Map map) {
        return page(controller, data(map, "target", controller, "service", service), false);
    }

    /** 第三方登录后请求账号（JsApi login：provider、openId、mode） */
    public static Bundle getRequestLoginParams(String controller, String provider, String openid, String mode) {
        return page(controller, data(null, "target", controller, "provider", provider, "openid", openid, "mode", mode), false);
    }

    public static Bundle getRequestSmsLoginParams(Intent intent) {
        // The intent's "extra" string becomes the page's mode.
        return page("requestSmsLogin", data(null, "mode", intent.getStringExtra("extra")), false);
    }

    public static Bundle getRequestEmailLoginParams(Intent intent) {
        return page("requestEmailLogin", data(null, "mode", intent.getStringExtra("extra")), false);
    }

    /** 权限申请页面：permissions（待申请的权限）、isNecessary */
    public static Bundle getRequestPermissionParams(Intent intent) {
        String[] permissions = intent.getStringArrayExtra("permissionsName");
        boolean isNecessary = intent.getBooleanExtra("isNecessary", false);
        JSONArray array = new JSONArray();
        if (permissions != null) {
            for (String permission : permissions) {
                array.put(permission);
            }
        }
        Bundle bundle = page("permission", data(null, "permissions", array, "isNecessary", isNecessary), false);
        // The type is replaced after page() has built the url, so the url still ends in
        // permission.html while type carries the string set here.
        bundle.putString("type", "permisssion");
        // The raw array, which may be null, is what PnPermissionFragment passes to the system
        // request; the JSON copy in result is only for the page.
        bundle.putStringArray("permissions", permissions);
        return bundle;
    }
}
