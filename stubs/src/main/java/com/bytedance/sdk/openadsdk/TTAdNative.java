/*
 * Stand-in for the Pangle (CSJ) ad SDK's ad loader. A rewarded video loads when the SDK was
 * initialized, the slot names an ad unit and the device has a network; otherwise onError gets the
 * reason. Callbacks arrive later on the main thread, as from the SDK.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    public static final int ERROR_NOT_INIT = 4000;
    public static final int ERROR_NO_CODE_ID = 4001;
    public static final int ERROR_NETWORK = -8;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        final int code;
        final String message;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (!TTAdSdk.isInitSuccess()) {
            code = ERROR_NOT_INIT;
            message = "sdk not initialized";
        } else if (slot == null || slot.codeId == null || slot.codeId.isEmpty()) {
            code = ERROR_NO_CODE_ID;
            message = "code id is empty";
        } else if (network == null || !network.isConnected()) {
            code = ERROR_NETWORK;
            message = "network unavailable";
        } else {
            code = 0;
            message = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                } else {
                    listener.onError(code, message);
                }
            }
        });
    }
}
