// Stand-in for the Aliyun EMAS push SDK (com.alibaba.sdk.android.push), which no registry here serves.
// No push server is reached: register succeeds once init has an app key and secret, and the device id is a random
// id made on first registration and kept in the app's own preferences, so it stays the same across runs.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static PushInitConfig sConfig;
    private static final PushService sService = new PushService();

    public static void init(PushInitConfig config) {
        sConfig = config;
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }

    private static class PushService implements CloudPushService {
        private String deviceId;

        @Override
        public void register(Context context, final CommonCallback callback) {
            final PushInitConfig config = sConfig;
            if (config == null || TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.appSecret)) {
                callback.onFailed("10001", "PushServiceFactory.init was not called with appKey and appSecret");
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
            String id = sp.getString("deviceId", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceId", id).apply();
            }
            deviceId = id;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess("success");
                }
            });
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void setLogLevel(int logLevel) {
        }

        @Override
        public void setNotificationSmallIcon(int iconId) {
        }
    }
}
