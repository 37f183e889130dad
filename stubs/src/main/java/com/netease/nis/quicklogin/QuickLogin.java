// Stand-in for the Netease Yidun quick-login SDK (com.netease.nis.quicklogin), which no registry here serves.
// A plain device has no carrier gateway: once init has a business id, prefetching gives a fresh Yidun token (no
// number to show), and onePass after a prefetch gives a fresh access code, as the user's tap on "sign in" would.
// Each prefetch serves one onePass. Callbacks arrive on the main looper.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {
    private static QuickLogin sInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String businessId;
    private String ydToken;

    public static synchronized QuickLogin getInstance() {
        if (sInstance == null) {
            sInstance = new QuickLogin();
        }
        return sInstance;
    }

    public void init(Context context, String businessId) {
        this.businessId = businessId;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(businessId)) {
                    listener.onGetMobileNumberError("", "businessId is empty");
                    return;
                }
                ydToken = UUID.randomUUID().toString().replace("-", "");
                listener.onGetMobileNumberSuccess(ydToken, "");
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String token = ydToken;
                ydToken = null;
                if (TextUtils.isEmpty(token)) {
                    listener.onGetTokenError("", "prefetchMobileNumber first");
                    return;
                }
                listener.onGetTokenSuccess(token, UUID.randomUUID().toString().replace("-", ""));
            }
        });
    }

    public void quitActivity() {
    }
}
