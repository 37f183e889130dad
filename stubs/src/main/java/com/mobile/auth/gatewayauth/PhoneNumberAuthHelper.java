// Stand-in for the Aliyun number-authentication SDK (com.mobile.auth.gatewayauth), which no registry here serves.
// A plain device has no carrier gateway: with an SDK key set, getLoginToken reports the sign-in page as shown and
// then a fresh one-time token, as the user's tap on "sign in" would; without a key it reports a failure.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper sInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthUIConfig uiConfig;
    private boolean pageShown;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.listener = listener;
        return sInstance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener l = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(sdkInfo)) {
                    l.onTokenFailed(json("600017", "AppID、Appkey解析失败", null));
                    return;
                }
                pageShown = true;
                l.onTokenSuccess(json(ResultCode.CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null));
                l.onTokenSuccess(json(ResultCode.CODE_SUCCESS, "获取token成功",
                        UUID.randomUUID().toString().replace("-", "")));
            }
        });
    }

    public void quitLoginPage() {
        pageShown = false;
    }

    private static String json(String code, String msg, String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
