/*
 * Decides whether to treat the device as HarmonyOS by combining a classpath check for the HMS
 * availability class with the build's channel check from PnUtils. Only isHarmonyOS is public. The
 * private helpers probe HMS Core through HuaweiApiAvailability, Google Play services through
 * GoogleApiAvailability, and the OS brand through reflection, and each turns failure into false.
 */
package com.pn.sdk.huawei;

import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

/**
 * 鸿蒙判断
 */
public class HuaweiHelper {
    private static final String HARMONY_OS = "harmony";
    private static final String TAG = "PnSDK HuaweiHelper";

    /**
     * 设备支持华为系统 && 华为渠道包 ：判断为鸿蒙系统
     */
    public static boolean isHarmonyOS(){
        // Both conditions are needed: when the class is bundled but the channel check fails, the
        // result is false and only the manufacturer is logged.
        if (isHmsAvailable() && PnUtils.isHuaweiChannel()) {
            PnLog.d(TAG,"设备支持华为系统&&华为渠道包，判断为鸿蒙系统");
            return true;
        } else {
            PnLog.d(TAG,"设备厂商："+Build.MANUFACTURER);
            return false;
        }
    }

    private static boolean isHmsAvailable(){
        PnLog.d(TAG,"isHmsAvailable...");
        try {
            // Only tests that the class can be loaded from the app itself, not whether HMS Core is
            // installed or running on the device.
            Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            PnLog.d(TAG,"存在华为代码com.huawei.hms.api.HuaweiApiAvailability");
            return true;
        }catch (ClassNotFoundException e){
            PnLog.w(TAG,"java.lang.ClassNotFoundException: com.huawei.hms.api.HuaweiApiAvailability");
            PnLog.w(TAG,"华为服务不可用。");
            return false;
        }
    }

    private static boolean isHmsCoreServicesAvailable(){
        try {
            HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
            // Uses the application instance held in PnApplication.mPnApplication as context. Any
            // exception, such as a class missing at runtime, yields false.
            int resultCode = availability.isHuaweiMobileServicesAvailable(PnApplication.mPnApplication);
            PnLog.d(TAG,"isHuaweiMobileServicesAvailable = "+resultCode);
            // 0 == ConnectionResult.SUCCESS
            if (resultCode == 0) {
                PnLog.d(TAG,"isHuaweiMobileServicesAvailable == com.huawei.hms.api.ConnectionResult.SUCCESS");
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            PnLog.e(TAG,"isHmsCoreServicesAvailable error: "+e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否有Google Play环境
     * @return
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleapi = GoogleApiAvailability.getInstance();
        int resultCode = googleapi.isGooglePlayServicesAvailable(PnApplication.mPnApplication);
        PnLog.d(TAG,"isGooglePlayServicesAvailable resultCode = "+resultCode + " success = "+(resultCode == ConnectionResult.SUCCESS));
        // Returns true only for a result code of 0, which the log reports as success.
        return resultCode == ConnectionResult.SUCCESS;
    }

    // 通过反射读取系统品牌判断是否为鸿蒙
    private static boolean isHarmonyOs(){
        try {
            Class<?> cls = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is called through reflection. Any Throwable, including a missing class or
            // method or a null result, ends in false, and the match with "harmony" ignores case.
            Object osBrand = cls.getMethod("getOsBrand").invoke(cls);
            String osBrandStr = osBrand.toString();
            PnLog.d(TAG,"osBrandStr = "+osBrandStr);
            if (HARMONY_OS.equalsIgnoreCase(osBrandStr)) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }
}
