/*
 * Wraps a single PhoneNumberAuthHelper for one-tap login. getInstance creates it once from the
 * application context and, on every call, swaps in the caller's listener and SDK info.
 * getLoginToken configures the auth page and asks for a token. The helper's own listener sorts the
 * SDK's JSON results and forwards only the final token, or the raw failure text, to whichever
 * listener was set last.
 */
package com.pn.sdk.ali;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ResultCode;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.pn.sdk.utils.PnLog;

/**
 * 阿里云号码认证（一键登录）辅助类。
 * 授权页唤起等中间结果只记日志，拿到token后关闭授权页并把token交给调用方；失败时回传SDK的原始结果。
 */
public class AliMobileLoginHelper {
    private static final String TAG = "PnSDK AliMobileLoginHelper";
    /** 获取token的超时时间（毫秒） */
    private static final int TOKEN_TIMEOUT = 5000;

    /**
     * Created on the first getInstance call and reused afterwards, so the context passed on later
     * calls is ignored.
     */
    private static AliMobileLoginHelper sInstance;

    private final Context mContext;
    private final PhoneNumberAuthHelper mAuthHelper;
    /**
     * Replaced by each getInstance call and read at callback time, so results go to the newest
     * caller; while it is null, results are only logged.
     */
    private TokenResultListener mListener;

    private AliMobileLoginHelper(Context context) {
        mContext = context;
        mAuthHelper = PhoneNumberAuthHelper.getInstance(context, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                TokenRet tokenRet = TokenRet.fromJson(ret);
                // A result that doesn't parse is logged and dropped, and the caller is not told.
                if (tokenRet == null) {
                    PnLog.e(TAG, "onTokenSuccess>> 无法解析: " + ret);
                    return;
                }
                // Opening the auth page is also reported through onTokenSuccess; it is an
                // intermediate step, so it is only logged.
                if (TextUtils.equals(tokenRet.getCode(), ResultCode.CODE_START_AUTHPAGE_SUCCESS)) {
                    PnLog.d(TAG, "唤起授权页成功");
                    return;
                }
                // Any other code that arrives here is ignored without a log line.
                if (TextUtils.equals(tokenRet.getCode(), ResultCode.CODE_SUCCESS)) {
                    PnLog.d(TAG, "获取token成功");
                    // The page is closed before the listener runs, on success and on failure
                    // alike.
                    mAuthHelper.quitLoginPage();
                    if (mListener != null) {
                        mListener.onTokenSuccess(tokenRet.getToken());
                    }
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                PnLog.e(TAG, "onTokenFailed: " + ret);
                mAuthHelper.quitLoginPage();
                if (mListener != null) {
                    // The listener receives the raw JSON text, which getErrorMsg can turn into a
                    // message.
                    mListener.onTokenFailed(ret);
                }
            }
        });
    }

    public static synchronized AliMobileLoginHelper getInstance(Context context, TokenResultListener listener, String sdkInfo) {
        if (sInstance == null) {
            sInstance = new AliMobileLoginHelper(context.getApplicationContext());
        }
        sInstance.mListener = listener;
        // Applied on every call, so the latest sdkInfo is the one in effect.
        sInstance.mAuthHelper.setAuthSDKInfo(sdkInfo);
        return sInstance;
    }

    /**
     * 唤起授权页获取登录token
     *
     * @param orientation 0 横屏，其他竖屏（PnUtils.getScreenOrientation）
     * @param privacyName 协议名称，空则不显示
     * @param privacyUrl  协议地址
     */
    public void getLoginToken(int orientation, String privacyName, String privacyUrl) {
        // Only 0 selects landscape; any other value gives portrait, and both follow the sensor
        // within that orientation.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder().setScreenOrientation(orientation == 0
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The agreement link is shown only when both the name and the URL are non-empty.
        if (!TextUtils.isEmpty(privacyName) && !TextUtils.isEmpty(privacyUrl)) {
            builder.setAppPrivacyOne(privacyName, privacyUrl);
        }
        mAuthHelper.setAuthUIConfig(builder.create());
        // TOKEN_TIMEOUT, 5000 ms, bounds the wait for a token.
        mAuthHelper.getLoginToken(mContext, TOKEN_TIMEOUT);
    }

    /**
     * 失败结果对应的提示，未知的返回""
     */
    public static String getErrorMsg(String ret) {
        // Unparseable input, and any code other than the four below, give an empty string.
        TokenRet tokenRet = TokenRet.fromJson(ret);
        if (tokenRet == null) {
            return "";
        }
        String code = tokenRet.getCode();
        if (TextUtils.equals(code, ResultCode.CODE_ERROR_USER_CANCEL)) {
            return "取消一键登录";
        }
        if (TextUtils.equals(code, ResultCode.CODE_ERROR_NO_SIM_FAIL)) {
            return "未检测到SIM卡";
        }
        if (TextUtils.equals(code, ResultCode.CODE_ERROR_NO_MOBILE_NETWORK_FAIL)) {
            return "请开启移动网络后重试";
        }
        if (TextUtils.equals(code, ResultCode.CODE_ERROR_FUNCTION_TIME_OUT)) {
            return "一键登录超时，请重试";
        }
        return "";
    }
}
