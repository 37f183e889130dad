/*
 * Gets the device OAID through MdidSdkHelper and hands it to an AppIdsUpdater callback. The
 * constructor probes the CPU ABI and loads the native library only when that probe succeeds and
 * the ABI is not x86. The result is kept in isArchSupport, which later decides whether onSupport
 * reads the supplier at all. getDeviceIds sets up the certificate once, sets a timeout and calls
 * InitSdk with this object as listener. For return codes after which the SDK will not call back,
 * it calls onSupport itself with an empty supplier. onSupport stores the supported, limited and
 * permission flags for the getters and passes the OAID on.
 */
package com.pn.sdk.thirdHelper;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * 用于初始化SDK及OAID获取
 */
public class OaidHelper implements IIdentifierListener {
    /**
     * Compared with MdidSdkHelper.SDK_VERSION_CODE in the constructor; a mismatch is only logged
     * and does not stop construction.
     */
    public static final int HELPER_VERSION_CODE = 20240310;
    private static final String TAG = "PnSDK OaidHelper";
  
    /**
     * Set once InitCert succeeds and kept for the object's life, so later getDeviceIds calls skip
     * certificate setup; a skipped or failed attempt is retried on the next call.
     */
    private boolean isCertInit;
    /**
     * True only when the ABI probe reported a non-x86 ABI; when false, onSupport leaves support,
     * limit and all three ids at their defaults.
     */
    private boolean isArchSupport;
    /**
     * These three flags start false and are written only through their setters from onSupport.
     */
    private boolean isSupported;
    private boolean isLimited;
    private boolean isSupportRequestOAIDPermission;

    /**
     * Passed to InitSdk as its log switch; defaults to PnLog's debug setting.
     */
    public boolean isSDKLogOn = PnLog.DEBUG;
    /**
     * Both timestamps hold System.nanoTime values, not milliseconds, and are static, so every
     * instance shares and overwrites them.
     */
    public static long startTimeMillis;
    public static long endTimeMillis;

    private final AppIdsUpdater appIdsUpdater;

    public interface AppIdsUpdater {
        /**
         * 获取到oaid后回调
         * @param oaid
         */
        void onIdsValid( String oaid);
    }

    /**
     * The flags are reset and the architecture is probed before the version check, because that
     * check reads isArchSupport.
     */
    public OaidHelper(AppIdsUpdater appIdsUpdater) {
        isArchSupport = false;
        isSupported = false;
        isLimited = false;
        isSupportRequestOAIDPermission = false;
        isCertInit = false;

        loadLibrary("msaoaidsec");
        if (isArchSupport) {
            if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
                PnLog.e(TAG, "SDK version not match. OaidSDK: "+MdidSdkHelper.SDK_VERSION_CODE + " OaidHelper:" + HELPER_VERSION_CODE);
            }
        }
        this.appIdsUpdater = appIdsUpdater;
    }

    /**
     * Reads ro.product.cpu.abi through reflection on SystemProperties.get(key, default), with an
     * empty default. Any ABI containing x86 (x86 or x86_64) marks the architecture unsupported and
     * skips loading; any other ABI sets the flag and then loads the library. Any Throwable from
     * reflection or loading is printed and swallowed, leaving the flag as it stood at that point.
     */
    private void loadLibrary(String so) {
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Method m = cl.getMethod("get", new Class[] {String.class, String.class});
            Object result = m.invoke(cl, new Object[] {"ro.product.cpu.abi", ""});
            String arch = (String) result;
            if (arch.contains("x86")) {
                isArchSupport = false;
            } else {
                isArchSupport = true;
                PnLog.d(TAG, "System.loadLibrary(" + so + ")");
                System.loadLibrary(so);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!isArchSupport) {
            PnLog.w(TAG,"Arch: x86");
        } else {
            PnLog.i(TAG,"Arch: Not x86");
        }
    }

    /**
     * 获取OAID
     * @param context
     */
    public void getDeviceIds(Context context) {
        PnLog.d(TAG, "getDeviceIds() ");
        // Only the OAID is requested; VAID and AAID are not.
        boolean needGetOaid = true;
        boolean needGetVaid = false;
        boolean needGetAaid = false;
        getDeviceIds(context, needGetOaid, needGetVaid, needGetAaid);
    }

    /**
     * If InitSdk throws, errCode becomes 1008615 (sdk call error), so the caller is still called
     * back with an empty supplier.
     */
    private void getDeviceIds(Context context, boolean needGetOaid, boolean needGetVaid, boolean needGetAaid) {
        int errCode = 0;
        startTimeMillis = System.nanoTime();
        // Certificate setup repeats on each call until it has once succeeded. The certificate
        // comes from the oaid_cert config value and is logged masked through replaceStar. An empty
        // value skips InitCert and leaves isCertInit false. Only Errors are caught here.
        if (!isCertInit) {
            try {
                startTimeMillis = System.nanoTime();
                //初始化证书
                String cert = "";
                cert = PnConfigParameterUtil.getConfig("oaid_cert");
                if (!TextUtils.isEmpty(cert)) {
                    PnLog.d(TAG, "OIAD初始化证书");
                    PnLog.d(TAG, "证书字符串：" + PnUtils.replaceStar(cert));
                    isCertInit = MdidSdkHelper.InitCert(context, cert);
                } else {
                    PnLog.d(TAG, "证书字符串空");
                }
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                PnLog.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        // The 5000 ms global timeout is applied on every call, after certificate setup and before
        // InitSdk.
        try {
            //设置全局超时时间，单位毫秒
                MdidSdkHelper.setGlobalTimeout(5000);//5秒
        } catch (Error e) {
            e.printStackTrace();
        }

        // InitSdk gets this object as its IIdentifierListener, so the SDK's own callback lands in
        // onSupport; its return code picks the branch below.
        try {
            //初始化SDK
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, needGetOaid, needGetVaid, needGetAaid, this);
        } catch (Error e) {
            e.printStackTrace();
            errCode = 1008615;
        } finally {
            PnLog.d(TAG, "Time Consume:" + (endTimeMillis-startTimeMillis));
        }

        // For codes where the SDK will not call onSupport itself, an empty IdSupplierImpl is
        // passed so appIdsUpdater still fires. The certificate error also stores "CERT_ERROR"
        // under "oaid".
        IdSupplierImpl emptySupplier = new IdSupplierImpl();
        //根据返回码处理，SDK内部不会回调时手动回调
        if (errCode == 1008616) {
            PnLog.w(TAG, "证书未初始化或证书无效，SDK内部不会回调onSupport");
            PnSP.put("oaid", "CERT_ERROR");
            onSupport(emptySupplier);
        }
        else if (errCode == 1008614) {
            // For the asynchronous and synchronous codes nothing is done here, because the SDK
            // calls onSupport itself.
            PnLog.i(TAG, "获取接口是异步的，SDK内部会回调onSupport");
        }
        else if (errCode == 1008610) {
            PnLog.i(TAG, "获取接口是同步的，SDK内部会回调onSupport");
        }
        else if (errCode == 1008612) {
            PnLog.w(TAG, "不支持的设备, SDK内部不会回调onSupport");
            onSupport(emptySupplier);
        }
        else if (errCode == 1008613) {
            PnLog.w(TAG, "加载配置文件出错, SDK内部不会回调onSupport");
            onSupport(emptySupplier);
        }
        else if (errCode == 1008611) {
            PnLog.w(TAG, "不支持的设备厂商, SDK内部不会回调onSupport");
            onSupport(emptySupplier);
        }
        else if (errCode == 1008615) {
            PnLog.w(TAG, "sdk调用出错, SDK内部不会回调onSupport");
            onSupport(emptySupplier);
        }
        else {
            // No manual callback is made for an unrecognized code.
            PnLog.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }




    /**
     * 回调获取补充设备标识
     * @param supplier id提供者
     */
    @Override
    public void onSupport( IdSupplier supplier) {
        // A null supplier or a missing updater ends the callback early, leaving the flags and
        // endTimeMillis unchanged.
        if (supplier == null) {
            PnLog.w(TAG, "onSupport: supplier is null");
            return;
        }

        if (appIdsUpdater == null) {
            PnLog.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        endTimeMillis = System.nanoTime();
        String oaid = null;
        String vaid = null;
        String aaid = null;
        boolean limit = false;
        boolean support = false;
        //x86架构下不读取supplier中的标识
        if (isArchSupport) {
            support = supplier.isSupported();
            limit = supplier.isLimited();
            oaid = supplier.getOAID();
            vaid = supplier.getVAID();
            aaid = supplier.getAAID();
        }

        // Converts the nanosecond difference to milliseconds; for example, 250,000,000 ns gives
        // 250.0 ms.
        float timeConsumeMs = (endTimeMillis-startTimeMillis)/1000000.0f;
        StringBuilder sb = new StringBuilder();
        sb.append("onSupport: ids: \n");
        sb.append("support: ").append(support? "true" : "false").append("\n");
        sb.append("limit: ").append(limit? "true" : "false").append("\n");
        sb.append("Is arch Support: ").append(!isArchSupport? "false" : "true").append("\n");
        sb.append("OAID: ").append(oaid).append("\n");
        sb.append("VAID: ").append(vaid).append("\n");
        sb.append("AAID: ").append(aaid).append("\n");
        sb.append("Time Consume: ").append(timeConsumeMs).append("ms").append("\n");
        PnLog.d(TAG, sb.toString());
        // The flags are stored before appIdsUpdater runs, so the getters already reflect this
        // result inside onIdsValid. The permission flag is read from the supplier even on x86,
        // while on x86 the OAID handed on is null.
        setIsSupported(support);
        setIsLimited(limit);
        setSupportRequestOAIDPermission(supplier.isSupportRequestOAIDPermission());
        //回调结果
        appIdsUpdater.onIdsValid(oaid);
    }

    /**
     * 获取耗时
     * @return
     */
    public long getTimeConsume()
    {
        // Reads the static timestamps directly, so the result is in nanoseconds.
        return endTimeMillis-startTimeMillis;
    }

    /**
     * Reads an asset as text, line by line, with the default charset, and adds a newline after
     * every line, including the last: a file holding A, newline, B returns A, newline, B, newline.
     * An IOException, including a missing asset, logs an error and returns an empty string. Both
     * readers are closed by try-with-resources.
     */
    public static String loadPemFromAssetFile(Context context, String assetsFileName) {
        try (InputStream is = context.getAssets().open(assetsFileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException ex) {
            PnLog.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    public boolean isArchSupport() {
        return isArchSupport;
    }

    /**
     * Delegates directly to MdidSdkHelper; the result arrives through the given listener and does
     * not update this object's flags.
     */
    public void requestOAIDPermission(Context caller, IPermissionCallbackListener callbackListener) {
        MdidSdkHelper.requestOAIDPermission(caller, callbackListener);
    }

    public boolean getIsSupported() {
        return isSupported;
    }

    /**
     * Each setter returns the value it has just stored.
     */
    public boolean setIsSupported(boolean isSupported) {
        this.isSupported = isSupported;
        return isSupported;
    }

    public boolean getIsLimited() {
        return isLimited;
    }

    public boolean setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
        return isLimited;
    }

    public boolean getIsSupportRequestOAIDPermission() {
        return isSupportRequestOAIDPermission;
    }

    public void setSupportRequestOAIDPermission(boolean supportRequestOAIDPermission) {
        isSupportRequestOAIDPermission = supportRequestOAIDPermission;
    }
}
