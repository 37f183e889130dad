/*
 * Wraps TapTap SDK v3 calls: bootstrap initialization, the in-app update prompt, login and logout,
 * and a fixed version string. Every public entry point first checks canInitTapV3SDK and wraps the
 * library call in a Throwable catch, so failures inside the Tap library, or in linking to it, are
 * logged instead of crashing the caller. Login runs in two steps on the UI thread: a result
 * callback is registered, then the Tap login screen is started, and the callback reports the
 * outcome to the supplied ILoginListener.
 */
package com.pn.sdk.tapsdkv3;

import android.app.Activity;
import android.text.TextUtils;

import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.utils.PnLog;
import com.tapsdk.bootstrap.TapBootstrap;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;

public class TapHelperV3 {
    private static final String TAG = "PnSDK TapHelper";

    public static void initTapTapV3(Activity context,String clientId,String clientToken,String serverUrl,String regionType,String tapChannel) {
        if (!canInitTapV3SDK()){
            return;
        }
        PnLog.d(TAG,"initTapTapV3");
        try {
            // The region type sent to Tap is 0 only when regionType is exactly "cn"; any other
            // value, including null or "CN", gives 1.
            int type=0;//默认认为是cn
            if (!TextUtils.equals(regionType,"cn")){
                type=1;//非cn都是国际版，所以type=1
            }
            // tapChannel reaches the Tap config only through this TapDBConfig.
            TapDBConfig tapDBConfig =new TapDBConfig();
            tapDBConfig.setChannel(tapChannel);
            TapConfig config =new TapConfig.Builder()
                    .withAppContext(context)
                    .withClientId(clientId)//填入您的 clientId
                    .withClientToken(clientToken)//填入您的clientToken
                    .withServerUrl(serverUrl)
                    .withRegionType(type) //填写您需要的区域类型
                    .withTapDBConfig(tapDBConfig)
                    .build();
            // Catching Throwable also covers Errors such as NoClassDefFoundError, so an
            // initialization failure never propagates to the caller.
            TapBootstrap.init(context,config);//调用init函数同时填入Activity Context与Config
        } catch (Throwable throwable) {
            PnLog.e(TAG,"初始化Tap发生异常，请将异常发给sdk开发人员");
            throwable.printStackTrace();
        }
    }

    public static void updateGameV3(Activity context,TapHelper.PnTapUpdateCallback callback) {
        if (!canInitTapV3SDK()) {
            PnLog.e(TAG,"updateGameV3, 未配置TapID或TapClientToken,retrun");
            return;
        }
        PnLog.d(TAG,"updateGameV3唤起更新。");
        try {
            // Only cancellation is forwarded; a null callback is allowed, and the cancel is then
            // dropped.
            TapUpdate.updateGame(context, new TapUpdateCallback() {
                @Override
                public void onCancel() {
                    if (callback!=null){
                        callback.onCancel();
                    }
                }
            });
        } catch (Throwable throwable) {
            PnLog.e(TAG,"执行TapUpdate.updateGame发生异常，请将异常发给sdk开发人员");
            throwable.printStackTrace();
        }
    }

    public static String getTapVerV3() {
        if (!canInitTapV3SDK()){
            PnLog.w(TAG,"getTapVerV3(),未配置tap_clientid,return");
            return "";
        }
        // The version is a fixed string, not read from the library; when the guard fails an empty
        // string is returned instead.
        return "3.29.0";
    }

    public static void loginV3(Activity activity, ILoginListener listener) {
        if (!canInitTapV3SDK()) {
            return;
        }
        PnLog.d(TAG, "Tap登录V3...");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The result callback is registered before startTapLogin, so the result produced
                // by this login has a listener to reach.
                registerLoginResult(listener);
                try {
                    TapLoginHelper.startTapLogin(activity, new String[]{"public_profile"});
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });

    }

    private static void registerLoginResult(ILoginListener listener) {
        if (!canInitTapV3SDK()) {
            return;
        }
        PnLog.d(TAG, "Tap注册登录监听(登录成功后会回调)");
        try {
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {
                    PnLog.d(TAG, "Tap登录成功: " + token.toJsonString());
                    // On success the second argument is the token JSON; on error it is the error
                    // JSON instead, so callers must use the boolean to tell the two apart.
                    listener.onLoginResult(true, token.toJsonString(), "", "", "");
                }

                @Override
                public void onLoginCancel() {
                    PnLog.d(TAG, "Tap登录取消");
                    // A cancel reports failure with every string argument empty.
                    listener.onLoginResult(false, "", "", "", "");
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    PnLog.e(TAG, "Tap登录失败: " + error.toJsonString());
                    listener.onLoginResult(false, error.toJsonString(), "", "", "");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    public static void logoutV3() {
        if (!canInitTapV3SDK()) {
            return;
        }
        PnLog.d(TAG, "Tap登出V3...");
        try {
            // Errors from logout are printed and swallowed, so callers get no failure signal.
            TapLoginHelper.logout();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /*
    檢查是否可以初始化tap v3 sdk
    true 則可以初始化,部份功能調用可以繼續執行
     */
    public static boolean canInitTapV3SDK() {
        // Returns true unconditionally, so every guard in this class passes and its early returns
        // are never taken.
        return true;
    }
}
