/*
 * Wraps NetEase one-tap login as a lazily built singleton that exists only when the ntauth_key
 * config is set. mPrefetched records whether a successful prefetch is still unused. login either
 * spends it through onePass, or prefetches first and continues to onePass from the success
 * callback. prefetchMobileNumber warms up without a listener and only sets the flag. Every login
 * ends in one ILoginListener call: success with the token JSON as openId, or failure with the
 * SDK's message.
 */
package com.pn.sdk.netease;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易易盾一键登录。未配置ntauth_key时getInstance返回null。
 * 一次预取号只能换一次token，所以登录前没有可用的预取号结果时先预取号。
 */
public class NeteaseQuicklogin {
    private static final String TAG = "PnSDK NeteaseQuicklogin";
    private static NeteaseQuicklogin sInstance;

    private final QuickLogin mQuickLogin;
    /** 预取号成功且未被登录用掉 */
    private boolean mPrefetched;

    private NeteaseQuicklogin(Context context, String businessId) {
        mQuickLogin = QuickLogin.getInstance();
        mQuickLogin.init(context, businessId);
    }

    /**
     * Synchronized so that concurrent callers share one instance; while the config is missing,
     * each call logs and returns null, and a later call tries again.
     */
    public static synchronized NeteaseQuicklogin getInstance(Context context) {
        if (sInstance == null) {
            String businessId = PnConfigParameterUtil.getConfig(PnConfigParameterUtil.CONFIG_KEY_NTAUTH_KEY);
            if (TextUtils.isEmpty(businessId)) {
                PnLog.e(TAG, "网易一键登录>> 缺少ntauth_key配置!");
                return null;
            }
            // The application context is kept so the singleton does not hold on to an activity.
            sInstance = new NeteaseQuicklogin(context.getApplicationContext(), businessId);
        }
        return sInstance;
    }

    /**
     * 预取号
     */
    public void prefetchMobileNumber() {
        prefetch(null);
    }

    /**
     * 一键登录，成功时openId为{"token":易盾token,"accessToken":运营商授权码}
     */
    public void login(final ILoginListener loginListener) {
        // E.g. after a warm-up prefetch succeeds, the first login goes straight to onePass, and
        // the next login has to prefetch again.
        if (mPrefetched) {
            onePass(loginListener);
        } else {
            prefetch(loginListener);
        }
    }

    private void prefetch(final ILoginListener loginListener) {
        mQuickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                PnLog.d(TAG, "预取号成功: " + mobileNumber);
                mPrefetched = true;
                // A null listener (the warm-up path) stops after setting the flag.
                if (loginListener != null) {
                    onePass(loginListener);
                }
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                PnLog.e(TAG, "预取号失败: " + msg);
                mPrefetched = false;
                if (loginListener != null) {
                    // On failure the openId, idToken and email are empty strings and msg carries
                    // the SDK's message.
                    loginListener.onLoginResult(false, "", "", "", msg);
                }
            }
        });
    }

    private void onePass(final ILoginListener loginListener) {
        // Cleared before the request, so a login started while this one runs prefetches again.
        mPrefetched = false;
        mQuickLogin.onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String YDToken, String accessCode) {
                PnLog.d(TAG, "一键登录获取token成功");
                // The SDK's authorization screen is closed in both outcomes before the listener is
                // called.
                mQuickLogin.quitActivity();
                JSONObject token = new JSONObject();
                try {
                    token.put("token", YDToken);
                    token.put("accessToken", accessCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginListener.onLoginResult(true, token.toString(), "", "", "");
            }

            @Override
            public void onGetTokenError(String YDToken, String msg) {
                PnLog.e(TAG, "一键登录获取token失败: " + msg);
                mQuickLogin.quitActivity();
                loginListener.onLoginResult(false, "", "", "", msg);
            }
        });
    }
}
