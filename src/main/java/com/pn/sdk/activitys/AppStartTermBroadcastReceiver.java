/*
 * Waits for the terms-of-use broadcast while the startup screen shows the terms. If the user
 * agreed, it launches the game activity named in the startup activity's manifest meta-data; if
 * not, it exits the app. One shared instance holds a single receiver bound to the activity passed
 * on the first getInstance call. registBroadcast registers it on the application context, and the
 * receiver unregisters itself after an agreement.
 */
package com.pn.sdk.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

class AppStartTermBroadcastReceiver {
    private static final String TAG = "PnSDK TermBroadcastReceiver";

    private static AppStartTermBroadcastReceiver sInstance;

    /**
     * The activity is captured only on the first call, so every later getInstance returns a
     * receiver that reads meta-data from and launches from that first activity.
     */
    public static AppStartTermBroadcastReceiver getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new AppStartTermBroadcastReceiver(activity);
        }
        return sInstance;
    }

    private AppStartTermBroadcastReceiver(final Activity activity) {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "PnSDKTermNotification")) {
                    PnLog.d(TAG, "接收到PnSDKTermNotification广播");
                    if (PnUtils.termAgreed()) {
                        startGameActivity(activity);
                        // Unregistering right after the launch means a second agreement broadcast
                        // cannot start the game activity twice.
                        PnApplication.mPnApplication.unregisterReceiver(this);
                    } else {
                        PnLog.e(TAG, "用户拒绝条款,退出游戏");
                        PnUtils.exit();
                    }
                }
            }
        };
    }

    private BroadcastReceiver mBroadcastReceiver;

    private void excuteInit(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Api.getInstance().init(activity);
            }
        });
    }

    private void startGameActivity(Activity activity) {
        PnLog.d(TAG, "startGameActivity");
        try {
            // If the class is not found, the exception is only printed, so no activity starts and
            // the startup screen stays as it is.
            Class launchActivity = Class.forName(readGameActivityName(activity));
            Intent intent = new Intent(activity, launchActivity);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String readGameActivityName(Activity activity) {
        String gameActivity = "";
        try {
            // Meta-data is read from this activity's own component, so launch_activity must be
            // declared on the startup activity's manifest entry; any lookup failure leaves the
            // empty-string default.
            Bundle bundle = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                gameActivity = bundle.getString("launch_activity", gameActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PnLog.d(TAG, "gameActivity:" + gameActivity);
        return gameActivity;
    }

    public void registBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PnSDKTermNotification");
        PnLog.d(TAG, "注册PnSDKTermNotification接收器");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            PnApplication.mPnApplication.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            PnApplication.mPnApplication.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

}
