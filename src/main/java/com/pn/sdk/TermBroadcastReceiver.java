/*
 * Waits for the terms-of-use broadcast and, once the user has agreed, runs the third-party setup
 * and then the main Api initialisation; if the user declined, it exits the app. A single shared
 * instance wraps one BroadcastReceiver bound to the activity passed on the first getInstance call.
 * registBroadcast must be called before anything happens, and after an agreement the receiver
 * unregisters itself, so setup is started at most once per registration.
 */
package com.pn.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

class TermBroadcastReceiver {
    private static final String TAG = "PnSDK TermBroadcastReceiver";

    private static TermBroadcastReceiver sInstance;

    /**
     * Creates the shared instance lazily; the activity argument is used only on the first call, so
     * later callers get a receiver tied to that first activity.
     */
    public static TermBroadcastReceiver getInstance(Activity activity){
        if (sInstance == null){
            sInstance = new TermBroadcastReceiver(activity);
        }
        return sInstance;
    }

    private BroadcastReceiver mBroadcastReceiver;

    private TermBroadcastReceiver(final Activity activity) {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "PnSDKTermNotification")) {
                    PnLog.d(TAG, "接收到PnSDKTermNotification广播");
                    // Agreement is read through PnUtils.termAgreed rather than from the intent's
                    // extras, so the broadcast only signals that a choice was made.
                    if (PnUtils.termAgreed()) {
                        if(PnUtils.isCN()){
                            PnLog.d(TAG, "用户同意条款,执行initThirdForCN(...)");
                            DataHelper.initThirdForCN(activity, new DataHelper.IThirdInitListener() {
                                @Override
                                public void onComplete() {
                                    PnLog.d(TAG, "initThirdForCN完成，执行执行init(...)");
                                    // excuteInit posts to the UI thread, so Api init runs there
                                    // whichever thread delivers onComplete, and only after the
                                    // third-party setup has reported completion.
                                    excuteInit(activity);
                                }
                            });
                        }else {
                            PnLog.d(TAG, "用户同意条款,执行initThird(...)");
                            DataHelper.initThird(activity, new DataHelper.IThirdInitListener() {
                                @Override
                                public void onComplete() {
                                    PnLog.d(TAG, "initThird完成，执行init()...");
                                    excuteInit(activity);
                                }
                            });
                        }
                        // Here this is the anonymous BroadcastReceiver, so it unregisters itself
                        // as soon as setup starts, without waiting for onComplete; later
                        // broadcasts are not received.
                        PnApplication.mPnApplication.unregisterReceiver(this);
                    } else {
                        PnLog.e(TAG, "用户拒绝条款,退出游戏");
                        PnUtils.exit();
                    }
                }
            }
        };
    }

    private void excuteInit(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Api.getInstance().init(activity);
            }
        });
    }

    public void registBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PnSDKTermNotification");
        PnLog.d(TAG, "注册PnSDKTermNotification接收器");
        // From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED limits this receiver
        // to broadcasts from inside the app. It is registered on the application context, so it
        // outlives the activity.
        if (Build.VERSION.SDK_INT >= 33) {
            PnApplication.mPnApplication.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            PnApplication.mPnApplication.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

}
