/*
 * Runs SDK startup work when Android creates this content provider, which happens as the app
 * process starts, before the Application's onCreate. It turns on verbose PnLog output when a
 * system property asks for it, initializes PnSP and PnApplication with the provider's context, and
 * registers a receiver for the in-app login broadcast. When that broadcast arrives and an account
 * is present, it reports the sign-in and replays a deeplink that was parked in
 * PnApplication.tempCache until login finished.
 */
package com.pn.sdk.provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

/**
 * A Provider for init some classes
 */
public class PnInitProvider extends ContentProvider {
    private final String TAG = "PnSDK PnInitProvider";

    @Override
    public boolean onCreate() {
        Log.d(TAG, "PnInitProvider initialization...");
        try {
            // Only the exact property value "1" enables debug logging; a missing or different
            // value leaves PnLog.DEBUG as it was, and a failure reading the property is caught so
            // startup continues.
            if (TextUtils.equals("1", PnUtils.readProp("debug.pnlog.output"))) {
                PnLog.DEBUG = true;
                PnLog.w(TAG, "PnSDK调试，显示log...");
            } else {
                Log.w(TAG,"PnLog:false");
            }
        } catch (Exception e) {
            Log.d(TAG,"PnLog error:");
            e.printStackTrace();
        }
        PnSP.init(getContext());
        PnApplication.initPnProvider(getContext());
        registBroadcast(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent bcintent) {
                String action = bcintent.getAction();
                if (TextUtils.equals(action, "PnSDKPassportNotification")) {
                    PnLog.d(TAG,"PnInitProvider接收到登录广播");
                    // Without account info the broadcast is ignored, and any parked deeplink stays
                    // in the cache for a later login broadcast.
                    if (PnSDK.getAccountInfo() != null) {
                        DataHelper.didSignIn(getContext(),"");

                        /*** 尚未处理的deeplink，登录后再处理 ***/
                        String authorizeIntent = PnApplication.tempCache.get("authorizeIntent");
                        if (TextUtils.isEmpty(authorizeIntent)) {
                            return;
                        }
                        // The entry is removed before parsing so the same deeplink is handled only
                        // once, even if more login broadcasts arrive.
                        PnApplication.tempCache.remove("authorizeIntent");
                        PnLog.d(TAG, "登录完成，移除并解析deeplink: " + authorizeIntent);
                        PnMainActivity.parseAction(authorizeIntent);
                    }
                }
            }
        });
        // Returning true tells Android the provider loaded successfully.
        return true;
    }

    private void registBroadcast(BroadcastReceiver broadcastReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PnSDKPassportNotification");
        PnLog.d(TAG, "注册登录广播");
        Context context = this.getContext();
        // With no context nothing is registered, and login broadcasts are then never received.
        if (context != null){
            // From API 33 the receiver is registered as not exported, so broadcasts sent by other
            // apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){//android 13
                context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                context.registerReceiver(broadcastReceiver, filter);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Returns no rows; like getType, insert, delete and update, this provider serves no data
        // and exists for its onCreate work.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
