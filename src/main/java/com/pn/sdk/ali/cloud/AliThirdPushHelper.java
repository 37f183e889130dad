/*
 * Registers the vendor-specific push channels with the Alibaba push service, reading each vendor's
 * credentials from PnConfigParameterUtil. registerAllPushChannels fetches the cloud push service,
 * raises its log level in debug builds, then calls the five register methods in a fixed order. The
 * Huawei and vivo registrars take only the application; the others also take an ID or key and a
 * key or secret. Nothing here catches exceptions; the caller in AliCloudHelper does, after having
 * initialized PushServiceFactory.
 */
package com.pn.sdk.ali.cloud;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

public class AliThirdPushHelper {
    public static final String TAG = "PnSDK AliThirdPushHelper";

    /**
     * 配置第三方厂商推送通道
     */
    public static void registerAllPushChannels() {
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (PnLog.DEBUG) {
            // 设置推送日志级别
            PnLog.d(TAG, "阿里推送日志级别设置为DEBUG");
            pushService.setLogLevel(2);
        }
        PnLog.d(TAG, "注册所有厂商通道...");

        // Config values are passed along exactly as returned, with no check here that any of them
        // is set.
        registerMiPush();
        registerHuaweiPush();
        registerVivoPush();
        registerOppoPush();
        registerMeizuPush();
    }


    /**小米推送配置*/
    private static void registerMiPush() {
        String mipushAppId = PnConfigParameterUtil.getConfig("mipush_appid");
        String mipushAppKey = PnConfigParameterUtil.getConfig("mipush_appkey");
        MiPushRegister.register(PnApplication.mPnApplication, mipushAppId, mipushAppKey);
    }

    /**华为推送配置*/
    private static void registerHuaweiPush() {
        HuaWeiRegister.register(PnApplication.mPnApplication);
    }

    /**vivo推送配置*/
    private static void registerVivoPush() {
        VivoRegister.register(PnApplication.mPnApplication);
    }

    /**OPPO推送配置*/
    private static void registerOppoPush() {
        String appKey = PnConfigParameterUtil.getConfig("oppo_appkey");
        String appSecret = PnConfigParameterUtil.getConfig("oppo_appsecret");
        OppoRegister.register(PnApplication.mPnApplication, appKey, appSecret);
    }

    /**魅族推送配置*/
    private static void registerMeizuPush() {
        String meizuAppId = PnConfigParameterUtil.getConfig("meizu_appid");
        String meizuAppKey = PnConfigParameterUtil.getConfig("meizu_appkey");
        MeizuRegister.register(PnApplication.mPnApplication, meizuAppId, meizuAppKey);
    }
}
