/*
 * Reports whether the device uses gesture navigation by reading the system integer resource
 * config_navBarInteractionMode, and does so only on Android 10 (API 29) or later.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.pn.sdk.application.PnApplication;

public class NavigationUtils {
    private static final String TAG = "PnSDK NavigationUtils";

    //三按键导航方式
    private static int NAV_STYLE_THREE_KEYBROAD = 0;
    //两按键导航方式
    private static int NAV_STYLE_TWO_KEYBROAD = 1;
    //手势导航方式
    private static int NAV_STYLE_GESTURE = 2;

    private static int getNavigationStyle(Context context) {
        int navigationMode = -1;
        try {
            int resourceId = context.getResources()
                    .getIdentifier("config_navBarInteractionMode", "integer", "android");
            // getIdentifier returns 0 when the resource is absent, and getInteger(0) then throws,
            // which lands in the catch and leaves navigationMode at -1.
            navigationMode = context.getResources().getInteger(resourceId);
        } catch (Exception e) {
            PnLog.e(TAG, "获取导航栏方式失败");
            e.printStackTrace();
        }
        if (navigationMode == 0) {
            PnLog.d(TAG, "导航栏方式:三键导航");
            return NAV_STYLE_THREE_KEYBROAD;
        } else if (navigationMode == 1) {
            PnLog.d(TAG, "导航栏方式:二键导航");
            return NAV_STYLE_TWO_KEYBROAD;
        } else if (navigationMode == 2) {
            PnLog.d(TAG, "导航栏方式:手势导航");
            return NAV_STYLE_GESTURE;
        }
        // Any other value, including -1 after a failed lookup, yields NAV_STYLE_GESTURE, so
        // isGestureNavigation then reports true.
        return NAV_STYLE_GESTURE;
    }

    public static boolean isGestureNavigation() {
        if (Build.VERSION.SDK_INT >= 29) {
            //Android10及以上读取系统导航栏配置判断
            return getNavigationStyle(PnApplication.mPnApplication) == NAV_STYLE_GESTURE;
        }
        PnLog.d(TAG, "当前版本低于Android10，默认不支持手势导航");
        return false;
    }
}
