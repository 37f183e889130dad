/*
 * Sets up Alibaba Cloud push from configured credentials. initCloudChannel first checks that both
 * alipush_id and alipush_secret are set, then creates the "ALI" notification channel and
 * initializes PushServiceFactory with those credentials. It calls registerPush only when
 * PnUtils.isCN() is false, then hands off to AliThirdPushHelper to register the vendor channels.
 * registerPush repeats the configuration check and registers with a callback; on success the
 * callback stores the service device ID under "oneToken" in PnSP. It also sets a small
 * notification icon when manifest meta-data provides one. Both public methods catch every
 * Throwable, so a missing push library is logged instead of crashing the caller.
 */
package com.pn.sdk.ali.cloud;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

public class AliCloudHelper {
    private static final String TAG = "PnSDK AliCloudHelper";

    /**
     * PushServiceFactory.init runs here before the registerPush and vendor-channel calls that
     * follow, which fetch the service from that factory.
     */
    public static void initCloudChannel(Context context) {
        try {
            /**  初始化云推送通道 **/
            if (!isConfig()) {
                // 未配置阿里推送
                return ;
            }

            PnLog.d(TAG, "初始化阿里推送...");
            String alipushId = PnConfigParameterUtil.getConfig("alipush_id");
            String alipushSecret = PnConfigParameterUtil.getConfig("alipush_secret");

            // 8.0及以上需要设置Channel
            createNotificationChannel(context);

            // Builds the config from PnApplication's static application object rather than the
            // context argument, so that field must already be set.
            PushInitConfig quickConfig = new PushInitConfig.Builder()
                    .application(PnApplication.mPnApplication)
                    .appKey(alipushId)
                    .appSecret(alipushSecret)
                    .build();
            PushServiceFactory.init(quickConfig);

            // On the CN path this method does not call registerPush; it only registers the vendor
            // channels below.
            if (!PnUtils.isCN()) {
                PnLog.d(TAG, "国际版，注册阿里推送..国际版不应有阿里推送，这里只是为了防止特殊需求，国际版使用阿里推送");
                registerPush();
            }

            AliThirdPushHelper.registerAllPushChannels();
        } catch (Throwable e) {
            PnLog.e(TAG, "初始化阿里推送>>失败！检查是否缺少包！");
            e.printStackTrace();
        }
    }

    /**
     * The ID is logged in full but the secret is masked. Returns false when either value is null
     * or empty, since TextUtils.isEmpty treats both as empty.
     */
    private static boolean isConfig() {
        String alipushId = PnConfigParameterUtil.getConfig("alipush_id");
        String alipushSecret = PnConfigParameterUtil.getConfig("alipush_secret");
        PnLog.d(TAG, "AlipushId: " + alipushId + ", AlipushSecret: " + (TextUtils.isEmpty(alipushSecret) ? "empty" : "******"));
        if (TextUtils.isEmpty(alipushId) || TextUtils.isEmpty(alipushSecret)) {
            PnLog.w(TAG, "未配置阿里推送。");
            return false;
        }

        return true;
    }

    /**
     * 注册阿里推送
     */
    public static void registerPush() {
        try {
            if (!isConfig()) {
                // 未配置阿里推送
                return ;
            }

            PnLog.d(TAG, "注册阿里推送...");
            final CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // onSuccess ignores its string argument and stores the value of getDeviceId() instead.
            pushService.register(PnApplication.mPnApplication, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    PnLog.d(TAG, "注册阿里推送success！");
                    // 保存oneToken
                    PnSP.put("oneToken", pushService.getDeviceId());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    PnLog.e(TAG, "注册阿里推送failed! errorcode:" + errorCode + ", errorMessage:" + errorMessage);
                }
            });

            // The log level is raised only in debug builds.
            if (PnLog.DEBUG) {
                // 设置推送日志级别
                pushService.setLogLevel(2);
            }

            //设置默认通知图标
            int notifyIcon = -1;
            // notifyIcon stays -1 when the package or meta-data is missing or the key is absent,
            // and then no icon is set. The meta-data key read here is the Firebase
            // default-notification-icon key, so one manifest entry serves both push paths.
            try {
                ApplicationInfo appInfo = PnApplication.mPnApplication.getPackageManager().getApplicationInfo(
                        PnApplication.mPnApplication.getPackageName(), PackageManager.GET_META_DATA
                );
                if (null != appInfo && null != appInfo.metaData) {
                    notifyIcon = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (-1 != notifyIcon) {
                PnLog.d(TAG, "阿里推送设置icon");
                pushService.setNotificationSmallIcon(notifyIcon);
            }
        } catch (Throwable e) {
            PnLog.e(TAG, "注册阿里推送失败！检查是否缺少包！");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing below Android 8.0, where notification channels don't exist. The ID "ALI"
     * matches the channel PnAliCloudMessageReceiver posts to, and the receiver creates a channel
     * with the same ID, so both calls act on one channel rather than two.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        PnLog.d(TAG, "createNotificationChannel()");
        // 推送通道ID
        String pushChannelId = "ALI";
        // 推送通道名称
        String pushChannelName = "Notification";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(pushChannelId, pushChannelName, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription("");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
        notificationManager.createNotificationChannel(mChannel);
    }

}
