// Stand-in for the QQ open SDK (not served by Maven Central): a plain stand-in. There is no QQ app
// on this host: login starts nothing, and the QQ app's answer comes back through the host's
// onActivityResult with request code REQUEST_LOGIN, read here as the extra "key_response" (the
// response JSON) on RESULT_OK, a cancel on RESULT_CANCELED, and an error otherwise.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Tencent {
    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        if (!permissionGranted || TextUtils.isEmpty(appId)) {
            return null;
        }
        return new Tencent(appId);
    }

    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        return 0;
    }

    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onError(new UiError(-6, "no response", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }
}
