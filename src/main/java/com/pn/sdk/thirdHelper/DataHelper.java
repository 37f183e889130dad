/*
 * Fans game lifecycle events (startup, sign-in, level, server, purchase and custom events) out to
 * several third-party analytics and attribution SDKs. One init entry point has to run first:
 * initThird for overseas builds or initThirdForCN for domestic ones. Each initializer records in a
 * static has* flag whether its SDK came up, and every report method checks those flags, so a
 * report made before init skips that SDK. Optional SDKs are wrapped in NoClassDefFoundError
 * catches so a build without their jars keeps running. Custom events pass through
 * eventTrackTransferred, which maps known standard names per channel, before evtTrack's generic
 * path.
 */
package com.pn.sdk.thirdHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.agconnect.crash.AGConnectCrash;
import com.kwai.monitor.payload.TurboHelper;
import com.pn.sdk.PnSDK;
import com.pn.sdk.ali.cloud.AliCloudHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.IDeviceIdListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.tds.tapdb.sdk.TapDB;
import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.tiktok.TikTokBusinessSdk;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 用来上报用户创角，进入游戏后内容
 */
public class DataHelper {


    private final static String TAG = "PnSDK DataHelper";
    /**
     * Static switches that the init methods set and every report method reads. All start false, so
     * nothing reaches a channel until its initializer has succeeded. hasToutiao is set on a
     * background thread in initToutiao, so it can still be false for reports made just after init.
     */
    private static boolean hasTapDB = false;
    private static boolean hasAppflyer = false;
    private static boolean hasToutiao = false;
    private static boolean hasTikTok = false;
    private static boolean hasGDT = false;
    /**
     * Created only when the build is not CN, either in initThird or lazily in
     * firebaseAnalyticsLogEvent. In CN builds it stays null and every Firebase report is dropped.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Manifest meta-data key whose string value getGoogleBillingMajorVersion splits on dots to get
     * the major version.
     */
    private static final String GOOGLE_BILLING_VERSION_METADATA = "com.google.android.play.billingclient.version";
    /**
     * Sentinel for a version that could not be read. Every failure path returns it, which makes
     * isGoogleBillingV8OrNewer fall back to the reflection probe.
     */
    private static final int GOOGLE_BILLING_MAJOR_VERSION_UNKNOWN = -1;


    /**
     * Callback for both init entry points. onComplete fires from the PnUtils.initDeviceId
     * callback, not when the individual SDK inits finish.
     */
    public interface IThirdInitListener {
        void onComplete();
    }

    /**
     * Overseas init. AppsFlyer, TapTap and TapDB start on the calling thread, and TikTok is posted
     * to the UI thread, so it may run after this method returns. Firebase consent is set only when
     * PnUtils.isCN() is false. The listener is tied to the device-id callback, independent of when
     * the posted TikTok init runs.
     */
    public static void initThird(final Activity activity, final IThirdInitListener listener) {
        initAppFlyer();
        TapHelper.initTapTap(activity);
        String channel = PnUtils.getChannel();
        // The channel read here is passed to TapDB as its channel tag. TapTap is started before
        // TapDB, and canInitTapDB consults TapHelper's state.
        initTapDB(channel);

        FacebookHelper.getInstance().getVersion();//初始化FB
        // 必须在UI线程调用TikTokBusinessSdk的相关的主要接口方法
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initTikTok();
            }
        });

        if (!PnUtils.isCN()) {//国外包的特有
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.mPnApplication);
                //在FirebaseAnalytics.setConsent 之前有一个这样的需求 需要先设置隐私需求设置手机需要允许 然后再setConsent 如下代码
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                PnLog.d(TAG, "FirebaseAnalytics.ConsentType.values().length:" + FirebaseAnalytics.ConsentType.values().length);
                // Older firebase-analytics versions expose only the two storage consent types.
                // With an enum of 2 constants the two ad-data entries are skipped and the upgrade
                // warning is logged; with more than 2 all four types are granted.
                if (FirebaseAnalytics.ConsentType.values().length > 2) {
                    map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                    map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                } else {
                    PnLog.e(TAG, "注意:隐私意见征求firebase-analytics的版本过低，和SDK不匹配，请升级firebase-analytics版本！");
                }
                PnLog.w(TAG, "FirebaseAnalytics setConsent(" + map + ")");
                mFirebaseAnalytics.setConsent(map);

            } catch (Throwable e) {
                PnLog.e(TAG, "initThird发生异常,会导致debugView异常！");
                e.printStackTrace();
                // Fallback after any failure above: it retries setConsent with only the two
                // storage types that the first attempt used unconditionally. If getInstance itself
                // threw, mFirebaseAnalytics is still null and this inner call ends in the inner
                // catch.
                try {
                    Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                    map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                    map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                    mFirebaseAnalytics.setConsent(map);
                } catch (Throwable throwable) {
                    PnLog.e(TAG, "initThird发生异常:");
                    throwable.printStackTrace();
                }
            }
        }
        // Init is reported complete only once a device id arrives; listener must be non-null or
        // the callback throws.
        PnUtils.initDeviceId(PnApplication.mPnApplication, new IDeviceIdListener() {
            @Override
            public void onDeviceId(String deviceId) {
                PnLog.d(TAG, "onDeviceId: " + deviceId);
                listener.onComplete();
            }
        });
    }

    /**
     * Domestic init. Unlike initThird, it registers push, prefetches the Netease number, asks for
     * READ_PHONE_STATE before Toutiao starts, starts GDT and reads the sub-package channels. It
     * does not start TikTok or set Firebase consent.
     */
    public static void initThirdForCN(final Activity activity, final IThirdInitListener listener) {
        PnLog.d(TAG, "initThirdForCN");
        initAppFlyer();
        AliCloudHelper.registerPush();
        initNeteaseQuicklogin(activity);
        prefetchMobileNumber(PnApplication.mPnApplication);
        initToutiaoWhithPermission(activity);
        initGDT();
        // The channel readers run before PnUtils.getChannel() below. Juliang and GDT each store a
        // non-empty channel under the "channel" key in PnSP, and because GDT runs second, its
        // value replaces Juliang's when both are present.
        getKuaiShouChannel(activity);
        getJuliangChannel(activity);
        getGDTChannel(activity);
        TapHelper.initTapTap(activity);
        String channel = PnUtils.getChannel();
        initTapDB(channel);
        PnUtils.setAndroidId();
        PnUtils.initDeviceId(PnApplication.mPnApplication, new IDeviceIdListener() {
            @Override
            public void onDeviceId(String deviceId) {
                PnLog.d(TAG, "onDeviceId: " + deviceId);
                listener.onComplete();
            }
        });
    }

    /**
     * Only logs whether the Kuaishou sub-package channel is present; unlike the Juliang and GDT
     * readers it stores nothing. A missing SDK jar is caught as NoClassDefFoundError and treated
     * as not installed.
     */
    private static void getKuaiShouChannel(Activity activity) {//快手分包
        try {
            //获取Turbo渠道
            String channel = TurboHelper.getChannel(activity);
            if (!TextUtils.isEmpty(channel)) {//获取Turbo渠道成功
                PnLog.d_out(TAG, "获取快手渠道成功，channel: " + channel);
            } else {
                PnLog.d_out(TAG, "获取快手渠道失败，使用分包服务打出子包后重试");
            }
        } catch (NoClassDefFoundError e) {
            PnLog.w(TAG, "不存在快手分包SDK,不会造成闪退。");
            e.printStackTrace();
        } catch (Throwable e) {
            PnLog.e(TAG, "获取快手渠道发生异常,不会造成闪退。");
            e.printStackTrace();
        }
    }

    /**
     * Reads the HumeSDK sub-package channel and stores it in PnSP under "channel" when it is
     * non-empty; the version lookup is only logged. Any failure, including the SDK being absent,
     * is logged and swallowed.
     */
    private static void getJuliangChannel(Activity activity) {
        try {
            String channel = HumeSDK.getChannel(activity);//获取分包中设置的渠道值
            String version = HumeSDK.getVersion();
            if (!TextUtils.isEmpty(version)) {//获取渠道sdk版本成功
                PnLog.d_out(TAG, "获取巨量分包SDK版本成功，version: " + version);
            } else {
                PnLog.d_out(TAG, "获取巨量分包SDK版本失败");
            }
            if (!TextUtils.isEmpty(channel)) {//获取渠道值成功
                PnLog.d_out(TAG, "获取巨量分包SDK渠道成功，channel: " + channel);
                PnSP.put("channel",channel);
                PnLog.d_out(TAG, "设置PnUtils.channel: " + channel);
            } else {
                PnLog.d_out(TAG, "获取巨量分包SDK渠道失败");
            }
        } catch (NoClassDefFoundError e) {
            PnLog.w(TAG, "不存在巨量分包SDK,不会造成闪退。");
            e.printStackTrace();
        } catch (Throwable e) {
            PnLog.e(TAG, "获取巨量渠道发生异常,不会造成闪退。");
            e.printStackTrace();
        }
    }

    /**
     * Reads the channel written into the package via ChannelReaderUtil and stores it under the
     * same "channel" key. An empty result leaves any earlier value, such as Juliang's, in place.
     */
    private static void getGDTChannel(Activity activity) {
        try {
            String channel = ChannelReaderUtil.getChannel(activity.getApplicationContext());//获取分包中设置的渠道值
            if (!TextUtils.isEmpty(channel)) {
                PnLog.d_out(TAG, "获取广点通分包SDK渠道成功，channel: " + channel);
                PnSP.put("channel", channel );
            } else {
                PnLog.d_out(TAG, "获取广点通分包SDK渠道失败");
            }
        } catch (NoClassDefFoundError e) {
            PnLog.w(TAG, "不存在广点通分包SDK,不会造成闪退。");
            e.printStackTrace();
        } catch (Throwable e) {
            PnLog.e(TAG, "获取广点通渠道发生异常,不会造成闪退。");
            e.printStackTrace();
        }
    }

    /**
     * 初始化TapDBV3
     */
    private static void initTapDB(String channel) {
        // The incoming channel is logged as is. The TapDB setup below runs only when canInitTapDB
        // allows it; otherwise hasTapDB is cleared.
        PnLog.d(TAG, "initTapdb channel: " + channel);
        // canInitTapDB is true only when a tapdb or tap_clientid key exists and the TapV4 SDK is
        // not the one that can init.
        if (canInitTapDB()) {
            PnLog.d(TAG, "存在TapDB配置，初始化TapDBV3...");
            String tapdb_host = PnConfigParameterUtil.getConfig("tapdb_host");
            // The host override is applied before TapDB init. An empty config keeps whatever host
            // the library uses by default.
            if (!TextUtils.isEmpty(tapdb_host)) {
                PnLog.d(TAG, "TapDB.setHost(" + tapdb_host + ")");
                TapDB.setHost(tapdb_host);
            }
            // Set before TapDBinit, so setLevel, setServer, didSignIn and tapEvtTrack send to
            // TapDB from here on. TapDBinit itself never touches the flag.
            hasTapDB = true;
            TapDB.enableLog(PnLog.DEBUG);
            TapDBinit(channel);
            PnLog.d(TAG, "TapDB.init结束");
            PnLog.d_out_thirddata( "初始化TapDB，成功！");
            // The OAID cert is applied after init and logged masked through replaceStar.
            String mtapdb_oaid_cert = PnConfigParameterUtil.getConfig("oaid_cert");
            if (!TextUtils.isEmpty(mtapdb_oaid_cert)) {
                PnLog.d(TAG, "TapDB.setOAIDCert(" + PnUtils.replaceStar(mtapdb_oaid_cert) + ")");
                TapDB.setOAIDCert(mtapdb_oaid_cert);
            }
        } else {
            PnLog.e(TAG, "TapSDKV4或者未配置参数的情况下，不初始化TaoDBV3");
            // Cleared so setLevel, setServer, didSignIn and tapEvtTrack fall through to TapHelper
            // when TapSDK can init.
            hasTapDB = false;
        }
    }

    /**
     * 初始化广点通
     */
    private static void initGDT() {
        // GDT is domestic only. Overseas builds return before touching any GDT class, leaving
        // hasGDT false.
        if (!PnUtils.isCN()) {
            PnLog.w(TAG, "GDTInit: 非国内渠道，不初始化广点通");
            return;
        }

        PnLog.d(TAG, "广点通GDTInit开始...");
        String gdt_appid = PnConfigParameterUtil.getConfig("gdt_appid");
        String gdt_secretkey = PnConfigParameterUtil.getConfig("gdt_secretkey");
        // Both keys are required. With either one missing, hasGDT is cleared and no GDT call is
        // made.
        if (!TextUtils.isEmpty(gdt_appid) && !TextUtils.isEmpty(gdt_secretkey)) {
            PnLog.d(TAG, "存在gdt_appid、gdt_secretkey配置，初始化广点通");
            try {
                GDTAction.init(PnApplication.mPnApplication, gdt_appid, gdt_secretkey);
                PnLog.d(TAG, "GDTSDK.init结束");

                PnLog.d(TAG, "GDTSDK启动SDK，允许SDK采集个人信息") ;
                // start() follows init and comes before hasGDT is set. If either throws, hasGDT
                // keeps its earlier value and START_APP is not logged.
                GDTAction.start();

                hasGDT = true;
                // Logs START_APP once per initGDT call, which happens once per initThirdForCN run.
                gdtLogAction();
            } catch (NoClassDefFoundError e) {
                PnLog.w(TAG, "GDTSDK.init发生异常:请检查是否缺少广点通包！");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.w(TAG, "GDTSDK.init发生异常:");
                e.printStackTrace();
            }
        } else {
            hasGDT = false;
            PnLog.e(TAG, "不存在gdt_appid配置");
        }
    }

    /**
     * 广点通. 启动激活 每次启动app调用
     */
    public static void gdtLogAction() {
        // The isCN guard is repeated because this public method can be reached without initGDT; it
        // does not check hasGDT.
        if (!PnUtils.isCN()) {
            PnLog.w(TAG, "gdtLogAction: 非国内渠道，不上报启动应用行为");
            return;
        }
        try {
            PnLog.d(TAG, "GDTAction.logAction(ActionType.START_APP)...");
            GDTAction.logAction("START_APP");
        } catch (NoClassDefFoundError e) {
            PnLog.w(TAG, "gdtLogAction发生异常:请检查是否缺少广点通包！");
            e.printStackTrace();
        } catch (Throwable e) {
            PnLog.w(TAG, "gdtLogAction发生异常:");
            e.printStackTrace();
        }
    }

    /**
     * Returns the GDT click id, or "" when GDT was not initialized or the lookup threw. didSignIn
     * forwards the result to TapHelper.
     */
    public static String getGDTClickID(Context activity) {
        String clickID = "";
        if (hasGDT) {
            try {
                clickID = GDTAction.getClickID(activity);
                PnLog.d(TAG, "GDTClickID: " + clickID);
            } catch (NoClassDefFoundError e) {
                PnLog.w(TAG, "GDTAction.getClickID()发生异常:请检查是否缺少广点通包！");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.w(TAG, "GDTAction.getClickID()发生异常:");
                e.printStackTrace();
            }
        }
        return clickID;
    }

    /**
     * Chooses the TapDB init overload from config. A non-empty "tapdb" key wins and uses the
     * four-argument form. Otherwise "tap_clientid" uses the form with an empty string and a region
     * flag. Reaching the final branch means canInitTapDB was not consulted.
     */
    private static void TapDBinit(String channel) {
        PnLog.d(TAG, "TapDB.init开始...");
        String tapdb = PnConfigParameterUtil.getConfig("tapdb");
        String tap_clientid = PnConfigParameterUtil.getConfig("tap_clientid");
        if (!TextUtils.isEmpty(tapdb)) {
            PnLog.d(TAG, "存在tapdb配置，TapDB.init(" + PnUtils.replaceStar(tapdb) + ", " + channel + ", null)");
            TapDB.init(PnApplication.mPnApplication, tapdb, channel, null);
        } else if (!TextUtils.isEmpty(tap_clientid)) {
            String region = PnConfigParameterUtil.getConfig("tap_region");
            boolean isCn = false;
            // Region matching ignores case: "CN" or "cn" gives isCn true, while an empty or any
            // other value leaves it false.
            if (!TextUtils.isEmpty(region)) {
                isCn = TextUtils.equals(region.toLowerCase(), "cn");
            }
            PnLog.d(TAG, "存在tapdb_client_id配置，TapDB.init(" + PnUtils.replaceStar(tap_clientid) + ", " + channel + ", null, " + isCn +", null)");
            TapDB.init(PnApplication.mPnApplication, tap_clientid, channel, "", isCn, null);
        } else {
            PnLog.e(TAG, "看到这个日志，就要检查代码了!!!");
        }
    }

    /**
     * 是否能够初始化TapDBV3
     */
    public static boolean canInitTapDB() {
        // When the TapV4 SDK is present and can init, TapHelper handles reporting and this returns
        // false even if tapdb keys are configured.
        if (TapHelper.isTapV4() && TapHelper.canInitTapSDK()) {//存在TapV4并且有clientId才不初始化TapDB
            PnLog.w(TAG, "TapV4版本，不初始化TapDB");
            return false;
        }

        String tapdb = PnConfigParameterUtil.getConfig("tapdb");
        String tap_clientid = PnConfigParameterUtil.getConfig("tap_clientid");
        // True when at least one of the two keys is non-empty. For example, an empty tapdb with
        // tap_clientid set returns true.
        return !(TextUtils.isEmpty(tapdb) && TextUtils.isEmpty(tap_clientid));
    }

    /**
     * Reads the dev key from the "appflyer" config key. Without it, hasAppflyer is cleared and no
     * AppsFlyer call is made. The conversion listener only logs attribution data.
     */
    private static void initAppFlyer() {
        PnLog.d(TAG, "初始AppsFlyer...");
        String appflyerDevKey = PnConfigParameterUtil.getConfig("appflyer");
        if (TextUtils.isEmpty(appflyerDevKey)) {
            PnLog.e(TAG, "没有配置AppFlyer!");
            hasAppflyer = false;
            return;
        }
        // Set before init. getAppsFlyerUID, getAppsflyerVer and every report method rely on it.
        hasAppflyer = true;
        PnLog.d(TAG, "appflyerDevKey: " + PnUtils.replaceStar(appflyerDevKey));
        PnLog.d_out_thirddata(  "初始AppsFlyer，" + PnUtils.replaceStar(appflyerDevKey));
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                PnLog.d_out_thirddata(  "AppsFlyer，转换数据成功！");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error onAttributionFailure : " + errorMessage);
            }
        };
        // Consent is set before init and start. Only a missing consent class is caught here; other
        // exceptions propagate to the caller.
        try {
            AppsFlyerConsent consent = AppsFlyerConsent.forGDPRUser(true,true);
            AppsFlyerLib.getInstance().setConsentData(consent);
        }catch (NoClassDefFoundError e){
            PnLog.e(TAG, "initAppFlyer合规同意书发生异常:");
            e.printStackTrace();
        }
        // init comes before start, and both use the application rather than the Activity.
        AppsFlyerLib.getInstance().init(appflyerDevKey, conversionDataListener, PnApplication.mPnApplication.getApplicationContext());
        AppsFlyerLib.getInstance().start(PnApplication.mPnApplication);

        // Debug logging is switched on after start, and only when PnUtils.isPrivateTrackLog() is
        // true.
        boolean isPrivateTrackLog = PnUtils.isPrivateTrackLog();
        if (isPrivateTrackLog) {
            PnLog.d(TAG, "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // The guid is sent as ta_distinct_id with hyphens removed, e.g. "ab-12-cd" becomes
        // "ab12cd". didSignIn later calls setAdditionalData again with the account id added.
        String guid = PnUtils.getGuid();
        if (!TextUtils.isEmpty(guid)) {
            guid = guid.replaceAll("-", "");
            PnLog.d(TAG, "guid: " + guid);
            Map<String, Object> data = new HashMap<>();
            data.put("ta_distinct_id", guid);//ta_distinct_id:string appsflyer
            AppsFlyerLib.getInstance().setAdditionalData(data);
        }
    }

    /**
     * 初始化字节统计，在子线程中执行
     */
    private static void initToutiao(final Activity activity) {
        // BDConvert init runs on a new background thread, so this returns before init finishes.
        // hasToutiao turns true only after a successful init, and reports made in the meantime
        // skip Toutiao. The Activity is captured by the thread.
        String toutiao_appid = PnConfigParameterUtil.getConfig("toutiao_appid");
        if (!TextUtils.isEmpty(toutiao_appid)) {
            PnLog.e(TAG, "存在toutiao_appid配置");
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PnLog.d(TAG, "初始化字节统计");
                            BDConvertConfig config = new BDConvertConfig();
                            config.setEnableLog(PnLog.DEBUG);
                            BDConvert.INSTANCE.init(PnApplication.mPnApplication, config, activity);
                            PnLog.d(TAG, "初始化字节统计结束");
                            PnLog.d_out_thirddata(  "初始化字节统计，成功！");
                            hasToutiao = true;
                        } catch (NoClassDefFoundError e) {
                            PnLog.w(TAG, "初始化字节统计发生异常:请检查是否缺少字节统计包！");
                            e.printStackTrace();
                        } catch (Throwable e) {
                            PnLog.w(TAG, "初始化字节统计发生异常");
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Throwable e) {
                PnLog.e(TAG, "初始化字节统计，失败！");
                e.printStackTrace();
            }

        } else {
            PnLog.e(TAG, "不存在toutiao_appid配置");
            hasToutiao = false;
        }
    }

    /**
     * Called only from the UI-thread Runnable in initThird. The TikTok id comes from
     * "tiktok_appid", while the app's package name is passed as the app id.
     */
    private static void initTikTok() {
        String tiktok_appid = PnConfigParameterUtil.getConfig("tiktok_appid");
        if (!TextUtils.isEmpty(tiktok_appid)) {
            hasTikTok = true;
            PnLog.d(TAG, "初始化TikTok");
            // SDK 首次启动之前调用初始化
            TikTokBusinessSdk.initializeSdk(new TikTokBusinessSdk.TTConfig(PnApplication.mPnApplication)

                    .setAppId(PnApplication.mPnApplication.getPackageName()) // 包名
                    .setTTAppId(tiktok_appid) // TikTok for Business 管理控制台中生成的 APP ID
                    .enableAutoIapTrack()
            );
            // 启动 SDK
            PnLog.d(TAG, "TikTok startTrack...");
            // startTrack follows initializeSdk. The config enables automatic in-app purchase
            // tracking, and paymentSuccess makes no TikTok call.
            TikTokBusinessSdk.startTrack();

            PnLog.d_out_thirddata(  "初始化TikTok，成功！");
        } else {
            PnLog.e(TAG, "不存在tiktok_appid配置");
            hasTikTok = false;
        }
    }

    /**
     * Returns "" without touching AppsFlyer when the dev key was missing at init; the same guard
     * applies to getAppsflyerVer.
     */
    public static String getAppsFlyerUID() {
        if (hasAppflyer) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(PnApplication.mPnApplication);
        } else {
            return "";
        }
    }

    public static String getAppsflyerVer() {
        if (hasAppflyer) {
            return AppsFlyerLib.getInstance().getSdkVersion();
        } else {
            return "";
        }
    }

    /**
     * Returns a fixed string instead of querying the linked library; getFirebaseMessageVer does
     * the same.
     */
    public static String getFirebaseCommonVer() {
        return "21.0.0";
    }

    public static String getFirebaseMessageVer() {
        return "23.1.2";
    }

    /***
     * 用户登录成功后调用
     */
    public static void didSignIn(Context context, String token) {
        PnLog.i(TAG, "didSignIn()");

        // The token is parsed locally by PnJwtUtil. identifier is the fallback Tap id and the
        // account id sent to AppsFlyer and TikTok.
        PnAccountInfo pnAccountInfo = PnJwtUtil.parseJwt(token);
        String identifier = pnAccountInfo.getIdentifier();

        // TapDB and TapHelper are exclusive: TapDB when it was initialized, otherwise TapHelper
        // when TapSDK can init. Both use tapdbid, falling back to identifier when it is empty, and
        // set the name to uid only when uid is non-empty.
        if (hasTapDB) {
            PnLog.d(TAG, "TapDB didSignIn");
            String tapdbid = pnAccountInfo.getTapdbid();
            if (TextUtils.isEmpty(tapdbid)) {
                tapdbid = identifier;
            }
            if (!TextUtils.isEmpty(tapdbid)) {
                PnLog.d(TAG, "TapDB.setUser(" + tapdbid + ")");
                TapDB.setUser(tapdbid);
                String uid = pnAccountInfo.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    PnLog.d(TAG, "TapDB.setName(" + uid + ")");
                    TapDB.setName(uid);
                }
            } else {
                PnLog.e(TAG, "TapDB not setUser!");
            }
        } else if (TapHelper.canInitTapSDK()) {
            String tapdbid = pnAccountInfo.getTapdbid();
            if (TextUtils.isEmpty(tapdbid)) {
                tapdbid = identifier;
            }
            if (!TextUtils.isEmpty(tapdbid)) {
                PnLog.d(TAG, "TapHelper.setUserId(" + tapdbid + ")");
                TapHelper.setUserId(tapdbid);
                String uid = pnAccountInfo.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    PnLog.d(TAG, "TapHelper.setName(" + uid + ")");
                    TapHelper.setName(uid);
                }
                // Only the TapHelper path forwards the GDT click id; getGDTClickID yields "" when
                // GDT is off.
                TapHelper.setGDTClickId(getGDTClickID(context), true);
            }
        }

        // On HarmonyOS, the crash SDK user id comes from PnSDK.getAccountInfo() rather than the
        // parsed token. A missing Huawei jar lands in the Throwable catch.
        if (HuaweiHelper.isHarmonyOS()) {
            try {
                //设置用户唯一ID
                String uidInfo = (String) PnSDK.getAccountInfo().get("uid");
                PnLog.d(TAG, "登录完成，HuaweiCrash设置用户唯一ID: " + uidInfo);
                AGConnectCrash.getInstance().setUserId(uidInfo);
            } catch (Exception e) {
                PnLog.e(TAG, "HuaweiCrash设置用户唯一ID失败: ");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.e(TAG, "HuaweiCrash设置用户唯一ID失败:检查是否缺少华为包！ ");
                e.printStackTrace();
            }
        }

        if (hasAppflyer) {
            PnLog.d(TAG, "Appsflyer didSignIn");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The registration method is sent as an empty string, and COMPLETE_REGISTRATION is
            // logged on every sign-in.
            eventValue.put(AFInAppEventParameterName.REGISTRATION_METHOD, "");
            // 用户完成注册时使用。parameterName的值用于指明使用的注册方式（例如 Facebook 帐户、Google 或普通邮箱注册）
            // 其值可以是 AFInAppEventParameterName.REGSITRATION_METHOD
            PnLog.d(TAG, "didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
            Map<String, Object> data = new HashMap<>();
            String guid = PnUtils.getGuid();
            // Hyphens are stripped as in initAppFlyer. Unlike there, an empty guid is still put as
            // ta_distinct_id.
            if (!TextUtils.isEmpty(guid)) {
                PnLog.d(TAG, "origin guid: " + guid);
                guid = guid.replaceAll("-", "");
                PnLog.d(TAG, "after parsing guid: " + guid);
            }
            data.put("ta_distinct_id", guid);//ta_distinct_id:string appsflyer
            data.put("ta_account_id", identifier);//ta_account_id:string 游戏实际的账号ID 用于账号ID的匹配
            AppsFlyerLib.getInstance().setAdditionalData(data);
            AppsFlyerLib.getInstance().setCustomerUserId(identifier);//设置游戏实际的账号ID 用于af的后台匹配。
        }

        if (hasToutiao) {
            PnLog.d(TAG, "Toutiao didSignIn");
            String loginType = pnAccountInfo.getProvider();
            try {
                // Toutiao registration is reported only when the token's provider is non-empty,
                // and it is sent on every sign-in.
                if (!TextUtils.isEmpty(loginType)) {
                    ConvertReportHelper.onEventRegister(loginType, true);//当前用户是否注册成功
                    PnLog.d(TAG, "toutiao didSignIn onEventRegister");
                } else {
                    PnLog.d(TAG, "longinType is empty! toutiao not didSignIn onEventRegister");
                }
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "didSignIn 字节onEventRegister发生异常:请检查是否缺少字节统计包！");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.e(TAG,"didSignIn,巨量统计发生异常");
                e.printStackTrace();
            }
        }

        if (hasTikTok) {
            PnLog.d(TAG, "TikTok didSignIn");
            TikTokBusinessSdk.identify(identifier, "", "", "");
        }

        if (hasGDT) {

            // GDT registration is reported once: the "gdtRegistered" flag in PnSP persists, so
            // later sign-ins send only onLogin. The flag is set only after onRegister returns.
            if (!(boolean) PnSP.get("gdtRegistered",false)) {
                // 注册活动 用户注册成功时
                // registerType 是注册方式（渠道）
                String registerType = pnAccountInfo.getProvider();
                PnLog.d(TAG, "GDT registerApp , type: " + registerType);
                ActionUtils.onRegister(registerType, true);
                PnSP.put("gdtRegistered",true);
            } else {
                PnLog.d(TAG, "GDT had registered, not register again");
            }

            PnLog.d(TAG, "GDT didSignIn");
            // 登录活动 用户登录成功时
            // loginType 是登录方式（渠道）
            ActionUtils.onLogin(pnAccountInfo.getProvider(), true);
        }

        // Facebook and Firebase are called regardless of the has* flags. Firebase LOGIN goes
        // through firebaseAnalyticsLogEvent, which drops it in CN builds.
        FacebookHelper.getInstance().completedRegistration();
        firebaseAnalyticsLogEvent(FirebaseAnalytics.Event.LOGIN, null);
    }


    /**
     * Logs through the shared instance when it exists. When it is null, overseas builds create it
     * on the spot and log, while CN builds drop the event. bundle may be null.
     */
    private static void firebaseAnalyticsLogEvent(final String appEvent, Bundle bundle) {
        if (mFirebaseAnalytics != null) {
            PnLog.d(TAG, "mFirebaseAnalytics.logEvent(" + appEvent + ",null)");
            mFirebaseAnalytics.logEvent(appEvent, bundle);
        } else {
            if (!PnUtils.isCN()) {//国际包才初始化
                PnLog.d(TAG, "mFirebaseAnalytics.logEvent(" + appEvent + ",null)" + " ,getInstance");
                try {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.mPnApplication);// 绑定
                    mFirebaseAnalytics.logEvent(appEvent, bundle);
                } catch (Throwable e) {
                    PnLog.e(TAG, "firebaseAnalyticsLogEvent发生异常:");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上报 角色等级
     */
    public static void setLevel(int level) {
        PnLog.d(TAG, "setLevel(" + level + ")");
        // The Tap channel choice matches didSignIn: TapDB first, TapHelper otherwise.
        if (hasTapDB) {
            PnLog.d(TAG, "TapDB.setLevel(" + level + ")");
            TapDB.setLevel(level);
        } else if (TapHelper.canInitTapSDK()) {
            PnLog.d(TAG, "TapHelper.setLevel(" + level + ")");
            TapHelper.setLevel(level);
        }

        if (hasAppflyer) {
            Map<String, Object> eventValue = new HashMap<>();
            // AppsFlyer receives LEVEL_ACHIEVED with the level as an integer value.
            eventValue.put(AFInAppEventParameterName.LEVEL, level);//整型 等级
            AppsFlyerLib.getInstance().logEvent(PnApplication.mPnApplication, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        }

        if (hasToutiao) {
            try {
                // The Toutiao event update_level carries the level under a key of the same name,
                // e.g. {"update_level":12}.
                JSONObject jsonObj = new JSONObject();
                String eventName = "update_level";
                jsonObj.put(eventName, level);
                ConvertReportHelper.onEventV3(eventName, jsonObj);
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "setLevel 字节onEventV3发生异常:请检查是否缺少字节统计包！");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.e(TAG,"setLevel,巨量统计发生异常");
                e.printStackTrace();
            }
        }

        if (hasGDT) {
            PnLog.d(TAG, "GDTAction onUpdateLevel(" + level + ")");
            ActionUtils.onUpdateLevel(level);
        }

        // Facebook and Firebase LEVEL_UP are sent whatever the has* flags say, and the level goes
        // into the bundle as a long.
        FacebookHelper.getInstance().trackLevel(level);
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        firebaseAnalyticsLogEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    /**
     * 上报 角色服务器
     */
    public static void setServer(String serverName) {
        // Only the Tap channel records the server.
        if (hasTapDB) {
            PnLog.d(TAG, String.format(Locale.CHINA, "TapDB.setServer(%s)", serverName));
            TapDB.setServer(serverName);
        } else if (TapHelper.canInitTapSDK()) {
            TapHelper.setServer(serverName);
        }
    }

    /**
     * Does setServer and setLevel together for the Tap channel, then sends the same level events
     * as setLevel, using the Activity as AppsFlyer context and also passing serverName to
     * Facebook. level must be non-null, because it is unboxed for Tap, GDT and the bundle.
     */
    public static void trackAccount(Activity act, String serverName, Integer level) {
        // 帐户
        if (hasTapDB) {
            TapDB.setServer(serverName);
            TapDB.setLevel(level);
        } else if (TapHelper.canInitTapSDK()) {
            TapHelper.setServer(serverName);
            TapHelper.setLevel(level);
        }

        if (hasAppflyer) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.LEVEL, level);
            AppsFlyerLib.getInstance().logEvent(act, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        }

        if (hasToutiao) {
            try {
                JSONObject jsonObj = new JSONObject();
                String eventName = "update_level";
                jsonObj.put(eventName, level);
                ConvertReportHelper.onEventV3(eventName, jsonObj);
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "trackAccount 字节onEventV3发生异常:请检查是否缺少字节统计包");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.e(TAG,"trackAccount,巨量统计发生异常");
                e.printStackTrace();
            }
        }

        if (hasGDT) {
            PnLog.d(TAG, "GDTAction.onUpdateLevel");
            ActionUtils.onUpdateLevel(level);
        }

        FacebookHelper.getInstance().trackAccount(serverName, level);
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        firebaseAnalyticsLogEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        PnLog.d(TAG, "trackAccount  over");
    }

    /***
     * 支付成功后调用
     */
    public static void paymentSuccess(Activity act, String productId, float money, String moneyId, String currencyCode, String payType, String paymentExtra) {
        PnLog.d(TAG, "充值结束,上报数据");
        // Non-positive amounts stop here, so money 0 reports nothing to any channel, Facebook
        // included.
        if (money <= 0) {
            PnLog.d(TAG, "paymentSuccess()，" + "price <= 0 , return!");
            return;
        }

        try {
            // fb_autolog为true或Google Billing为v8及以上时，手动上报FB充值事件
            boolean isAutoLog = TextUtils.equals(PnConfigParameterUtil.getConfig("fb_autolog"), "true");
            // fb_autolog must equal "true" exactly, so "TRUE" counts as false. Errors from the
            // billing probe or the Facebook call are caught here so the remaining channels still
            // report.
            boolean isBillingV8OrNewer = isGoogleBillingV8OrNewer();
            if (isAutoLog || isBillingV8OrNewer) {
                PnLog.d_out(TAG, "paymentSuccess()，" + "Facebook手动上报充值事件。fb_autolog: "+ isAutoLog + " billingV8OrNewer: " + isBillingV8OrNewer + " payType: "+payType);
                FacebookHelper.getInstance().onPaymentSuccess(currencyCode, money, paymentExtra);
            } else {
                PnLog.d(TAG, "paymentSuccess()，" + "不执行Facebook手动上报。fb_autolog: "+ isAutoLog + " billingV8OrNewer: " + isBillingV8OrNewer + " payType: "+payType);
            }
        } catch (Throwable e) {
            PnLog.e(TAG, "paymentSuccess(),Facebook统计发生异常：");
            e.printStackTrace();
        }

        if (hasAppflyer) {
            PnLog.d(TAG, String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productId, String.valueOf(money), moneyId, currencyCode));
            Map<String, Object> eventValue = new HashMap<>();
            // AppsFlyer receives the amount as a Float in the original currency, together with the
            // pay type, the product and the currency code.
            eventValue.put(AFInAppEventParameterName.REVENUE, Float.valueOf(money));//不可缺少 购买物品价值
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, payType);//字符串。不可缺少 付款方式
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);// 不可缺少 商品标识
            eventValue.put(AFInAppEventParameterName.CURRENCY, currencyCode);//字符串。不可缺少 使用的货币。

            AppsFlyerLib.getInstance().logEvent(act, AFInAppEventType.PURCHASE, eventValue);
        }

        if (hasToutiao) {
            try {
                String channel = "";
                PnLog.d(TAG, String.format(Locale.CHINA, "GameReportHelper.onEventPurchase(%s, %s, %s, %s, %s, %s, %s)", channel, productId, productId, "1", "¥", "true", String.valueOf(money)));
                // Toutiao takes whole units because the int cast truncates, e.g. 6.5 is sent as 6.
                // The currency label is "¥" whatever currencyCode is.
                ConvertReportHelper.onEventPurchase(channel, productId, productId, 1, payType, "¥", true, (int) money);
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "字节onEventPurchase发生异常:请检查是否缺少字节统计包！");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.e(TAG, "paymentSuccess(),巨量统计发生异常：");
                e.printStackTrace();
            }
        }

        if (hasGDT) {
            PnLog.d(TAG, "GDTAction.onPaymentSuccess");
            // GDT takes the amount times 100, e.g. 6.5 becomes 650, with the same fixed "¥" label.
            // TapDB and TikTok get no purchase call here.
            ActionUtils.onPurchase("", productId, productId, 1, payType, "¥", (int) (money * 100), true);
        }
    }

    /**
     * 判断Google Billing是否为v8及以上
     */
    private static boolean isGoogleBillingV8OrNewer() {
        // 获取版本号
        int majorVersion = getGoogleBillingMajorVersion();
        // A readable major version decides directly, e.g. 8 or 9 gives true and 7 gives false. The
        // reflection probe runs only when the version is unknown.
        if (majorVersion != GOOGLE_BILLING_MAJOR_VERSION_UNKNOWN) {// 版本号获取成功
            PnLog.d(TAG, "Google Billing版本major: " + majorVersion);
            return majorVersion >= 8;
        } else {// 版本号获取失败，通过v8才有的接口判断
            return hasGoogleBillingV8OnlyApi();
        }
    }

    /**
     * Reads the billing version string from the app's own manifest meta-data and returns its first
     * dot-separated part. A null application, missing meta-data, an empty value or a non-numeric
     * first part such as "v8" all yield GOOGLE_BILLING_MAJOR_VERSION_UNKNOWN.
     */
    private static int getGoogleBillingMajorVersion() {
        try {
            if (PnApplication.mPnApplication == null) {
                PnLog.w(TAG, "获取Google Billing版本失败，mPnApplication为空");
                return GOOGLE_BILLING_MAJOR_VERSION_UNKNOWN;
            }

            ApplicationInfo applicationInfo = PnApplication.mPnApplication
                    .getPackageManager()
                    .getApplicationInfo(PnApplication.mPnApplication.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                PnLog.w(TAG, "获取Google Billing版本失败，metaData为空");
                return GOOGLE_BILLING_MAJOR_VERSION_UNKNOWN;
            }

            String buildVersionName = metaData.getString(GOOGLE_BILLING_VERSION_METADATA);
            if (TextUtils.isEmpty(buildVersionName)) {
                PnLog.w(TAG, "获取Google Billing版本失败，未找到metaData: " + GOOGLE_BILLING_VERSION_METADATA);
                return GOOGLE_BILLING_MAJOR_VERSION_UNKNOWN;
            }

            // eg: 5.2.1, 取5
            String[] buildVersionSplits = buildVersionName.split("\\.");
            return Integer.parseInt(buildVersionSplits[0]);
        } catch (Throwable e) {
            PnLog.e(TAG, "获取Google Billing版本发生异常");
            e.printStackTrace();
            return GOOGLE_BILLING_MAJOR_VERSION_UNKNOWN;
        }
    }

    /**
     * Looks up a public no-arg enableAutoServiceReconnection on BillingClient.Builder. Any
     * failure, including the billing library being absent, returns false. The Method is only
     * looked up, never invoked.
     */
    private static boolean hasGoogleBillingV8OnlyApi() {
        try {
            // 基于反射，判断BillingClient.Builder是否存在v8才有的enableAutoServiceReconnection接口
            Class<?> clazz = Class.forName("com.android.billingclient.api.BillingClient$Builder");
            Method method = clazz.getMethod("enableAutoServiceReconnection");
            PnLog.d(TAG, "Google Billing存在enableAutoServiceReconnection方法，判断为v8及以上");
            return true;
        } catch (Throwable e) {
            PnLog.d(TAG, "Google Billing不存在enableAutoServiceReconnection方法，判断为v7及以下");
            return false;
        }
    }

    /**
     * 上报 自定义事件
     */
    public static void evtTrack(Activity activity,String eventName,boolean singleEvent,Map<String, Object> eventValue) {
        // 以dup开头的自定义事件不做单次上报限制
        if (eventName.startsWith("dup")) {
            // Names starting with "dup" are always reported, so "dupspend" bypasses the once-only
            // check even when singleEvent is true.
            singleEvent = false;
        }

        if(singleEvent){
            // With singleEvent set, PnEventHelper decides whether this name was already tracked,
            // and a true result drops the event for every channel.
            if (PnEventHelper.getInstance().trackedEvent(eventName)) {
                return;
            }
        }

        // Mapped standard names are reported inside eventTrackTransferred with empty payloads and
        // without GDT. eventValue is used only on this generic path.
        if(!eventTrackTransferred(activity, eventName)){
            FacebookHelper.getInstance().evtUnlockedAchievement(eventName);
            tapEvtTrack(eventName);
            if (hasAppflyer) {
                PnLog.d(TAG, "Appflyer evtTrack: " + eventName);
                if(eventValue != null){
                    PnLog.d(TAG, "Appflyer evtTrack eventValue:" + eventValue.toString());
                }
                // eventValue may be null and is passed through to AppsFlyer unchanged.
                AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValue);
            }

            if (hasToutiao) {
                try {
                    PnLog.d(TAG, "Toutiao evtTrack："+ eventName);
                    JSONObject jsonObj = new JSONObject();
                    // Toutiao and GDT get the name with an empty JSON object; eventValue is not
                    // forwarded to them.
                    ConvertReportHelper.onEventV3(eventName, jsonObj);
                } catch (NoClassDefFoundError e) {
                    PnLog.e(TAG, "字节onEventV3发生异常:请检查是否缺少字节统计包。。");
                    e.printStackTrace();
                } catch (Throwable e) {
                    PnLog.e(TAG,"evtTrack,巨量统计发生异常");
                    e.printStackTrace();
                }
            }

            if (hasGDT) {
                try {
                    PnLog.d(TAG, "GDTAction evtTrack："+ eventName);
                    // 广点通渠道 自定义事件上报
                    JSONObject jsonObj = new JSONObject();
                    GDTAction.logAction(eventName, jsonObj);
                } catch (NoClassDefFoundError e) {
                    PnLog.w(TAG, "GDTAction.onEvent发生异常:请检查是否缺少广点通包！");
                    e.printStackTrace();
                } catch (Throwable e) {
                    PnLog.w(TAG, "GDTAction.onEvent发生异常:");
                    e.printStackTrace();
                }
            }
            PnLog.d(TAG, "Firebase evtTrack："+ eventName);
            // Firebase gets eventValue converted by PnUtils.mapToBundle, or an empty bundle when
            // eventValue is null.
            Bundle bundle = new Bundle();
            if(eventValue != null){
                bundle=PnUtils.mapToBundle(eventValue);
                PnLog.d(TAG, "FirebaseAnalytics evtTrack bundle:" + bundle.toString());
            }
            firebaseAnalyticsLogEvent(eventName, bundle);
        }
    }

    /**
     * Uses the same Tap channel choice as the other reports; when neither channel is available it
     * only logs.
     */
    private static void tapEvtTrack(String eventName){
        if (hasTapDB) {
            PnLog.d(TAG, "TapDB trackEvent(" + eventName + " , null)");
            TapDB.trackEvent(eventName, null);
        } else if (TapHelper.canInitTapSDK()) {
            TapHelper.logEvent(eventName);
        } else {
            PnLog.w(TAG, "不进行Tap事件上报");
        }
    }
    /**
     * 标准事件按映射名称分别上报到各通道
     * return 是否已按映射上报
     */
    private static Boolean eventTrackTransferred(Activity activity, String eventname){
        // Substring checks run before the exact-name switch, so any name containing "stdspend" or
        // "dupspend" lands here. For example, "stdspend_30" is sent to Facebook as "Donate" and
        // again under its own name, and to AppsFlyer, Firebase, Toutiao and Tap under its own
        // name.
        if(eventname.contains("stdspend")){ //购买
            FacebookHelper.getInstance().evtTrackTransferred("Donate");
            FacebookHelper.getInstance().evtTrackTransferred(eventname);
            evtTrackTransferredAppsFlyer(activity, eventname);
            evtTrackTransferredFirebase(eventname);
            evtTrackTransferredToutiao(eventname);
            tapEvtTrack(eventname);
            return true;
        }else if(eventname.contains("dupspend")){ //查找活动
            FacebookHelper.getInstance().evtTrackTransferred("FindLocation");
            FacebookHelper.getInstance().evtTrackTransferred(eventname);
            evtTrackTransferredAppsFlyer(activity, eventname);
            evtTrackTransferredFirebase(eventname);
            evtTrackTransferredToutiao(eventname);
            tapEvtTrack(eventname);
            return true;
        }else{
            // Each case sends mapped names to Facebook, AppsFlyer and Firebase, which differ per
            // channel, while Toutiao and Tap receive the original name. Every matched case returns
            // true, so evtTrack skips its generic path.
            switch (eventname) {
                case "stdrechargeprompt":  //开始充值
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_search");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.SEARCH);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.SEARCH);
                    evtTrackTransferredToutiao("stdrechargeprompt");
                    tapEvtTrack(eventname);
                    return true;
                case "stdhour3":  // 新手奖励(3小时)
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_wishlist");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.ADD_TO_WISH_LIST);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.ADD_TO_WISHLIST);
                    evtTrackTransferredToutiao("stdhour3");
                    tapEvtTrack(eventname);
                    return true;
                case "stdhour1": //新手奖励(1小时)
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_payment_info");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.ADD_PAYMENT_INFO);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.ADD_PAYMENT_INFO);
                    evtTrackTransferredToutiao("stdhour1");
                    tapEvtTrack(eventname);
                    return true;
                case "stdlevel": //升级
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_cart");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.ADD_TO_CART);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.ADD_TO_CART);
                    evtTrackTransferredToutiao("stdlevel");
                    tapEvtTrack(eventname);
                    return true;
                case "stdmonthly": //	活动月卡领取
                    FacebookHelper.getInstance().evtTrackTransferred("Subscribe");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.SHARE);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.SHARE);
                    evtTrackTransferredToutiao("stdmonthly");
                    tapEvtTrack(eventname);
                    return true;
                case "stdtransaction":  //活动钻石购买
                    FacebookHelper.getInstance().evtTrackTransferred("AdClick");
                    evtTrackTransferredAppsFlyer(activity, "af_ad_click");
                    evtTrackTransferredFirebase("view_item");
                    evtTrackTransferredToutiao("stdtransaction");
                    tapEvtTrack(eventname);
                    return true;
                case "stdlackofdiamonds": // 缺少钻石 事件
                    FacebookHelper.getInstance().evtTrackTransferred("Schedule");
                    evtTrackTransferredAppsFlyer(activity, "af_customer_segment");
                    evtTrackTransferredFirebase("view_item_list");
                    evtTrackTransferredToutiao("stdlackofdiamonds");
                    tapEvtTrack(eventname);
                    return true;
                case "stdexhausted": //	体力耗尽
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_content_view");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.CONTENT_VIEW);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.SELECT_CONTENT);
                    evtTrackTransferredToutiao("stdexhausted");
                    tapEvtTrack(eventname);
                    return true;
                case "stdstaminapurchase":  // 体力购买
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_initiated_checkout");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.INITIATED_CHECKOUT);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.SELECT_PROMOTION);
                    evtTrackTransferredToutiao("stdstaminapurchase");
                    tapEvtTrack(eventname);
                    return true;
                case "stdrate": //评分
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_rate");
                    evtTrackTransferredAppsFlyer(activity, AFInAppEventType.RATE);
                    evtTrackTransferredFirebase(FirebaseAnalytics.Event.POST_SCORE);
                    evtTrackTransferredToutiao("stdrate");
                    tapEvtTrack(eventname);
                    return true;
                case "stdrecharge":   //确认充值。
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_spent_credits");
                    evtTrackTransferredAppsFlyer(activity, "af_spent_credits");
                    evtTrackTransferredFirebase("spend_virtual_currency");
                    evtTrackTransferredToutiao("stdrecharge");
                    tapEvtTrack(eventname);
                    return true;
            }
        }

        // Unmatched names return false, and evtTrack then reports them under their own name with
        // eventValue.
        return false;
    }

    /**
     * Sends the event with an empty map rather than null, and only when AppsFlyer was initialized.
     */
    private static void evtTrackTransferredAppsFlyer(Activity activity, String eventname){
        if (hasAppflyer) {
            PnLog.d(TAG, "evtTrackTransferredAppsFlyer: " + eventname);
            Map<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(activity, eventname, eventValue);
        }else{
            PnLog.d(TAG, "evtTrackTransferredAppsFlyer: cancel");
        }
    }

    /**
     * Makes the same guarded Toutiao call as evtTrack, with an empty JSON payload.
     */
    private static void evtTrackTransferredToutiao(String eventname){
        if (hasToutiao) {
            try {
                PnLog.d(TAG, "evtTrackTransferredToutiao: " + eventname);
                JSONObject jsonObj = new JSONObject();
                ConvertReportHelper.onEventV3(eventname, jsonObj);
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "字节onEventV3发生异常:请检查是否缺少字节统计包...");
                e.printStackTrace();
            } catch (Throwable e) {
                PnLog.e(TAG,"evtTrackTransferredToutiao,巨量统计发生异常");
                e.printStackTrace();
            }
        }else{
            PnLog.d(TAG, "evtTrackTransferredToutiao: cancel");
        }
    }

    /**
     * No flag check here; firebaseAnalyticsLogEvent decides from whether the instance exists and
     * from isCN.
     */
    private static void evtTrackTransferredFirebase(String eventname){
        PnLog.d(TAG, "evtTrackTransferredFirebase: " + eventname);
        firebaseAnalyticsLogEvent(eventname,null);
    }

    /**
     * Reads config directly, regardless of whether initToutiao ran or succeeded. startToutiao uses
     * it as its gate.
     */
    public static boolean hasToutiaoConfig() {
        String toutiao_appid = PnConfigParameterUtil.getConfig("toutiao_appid");
        return !TextUtils.isEmpty(toutiao_appid);
    }

    /**
     * Config-only check like hasToutiaoConfig; it does not reflect hasTikTok.
     */
    public static boolean hasTikTokConfig() {
        String tiktok_appid = PnConfigParameterUtil.getConfig("tiktok_appid");
        return !TextUtils.isEmpty(tiktok_appid);
    }

    /**
     * Checks against the application context, so it can run without any Activity.
     */
    private static boolean hasReadPhoneStatePermission() {
        // 获取手机状态权限
        int readPhoneState = ContextCompat.checkSelfPermission(PnApplication.mPnApplication,
                Manifest.permission.READ_PHONE_STATE);
        PnLog.d(TAG, "手机状态权限: " + readPhoneState);
        return readPhoneState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every branch ends in startToutiao. It runs immediately when the permission is held or Api
     * marks it prohibited, and otherwise after the request completes, whether granted or denied.
     * Toutiao init therefore waits for the user's answer but never depends on it.
     */
    public static void initToutiaoWhithPermission(Activity activity) {
        PnLog.d(TAG, "initToutiaoWhithPermission");
        boolean hasPermission = hasReadPhoneStatePermission();
        if (hasPermission) {
            PnLog.d(TAG, "initToutiaoWhithPermission,已经拥有READ_PHONE_STATE权限。执行初始化火山引擎SDK");

            startToutiao(activity);
            return;
        }

        if (!Api.getInstance().isProhibitPermission(Manifest.permission.READ_PHONE_STATE)) {
            requestReadPhoneStatePermission(activity, new IRequestPhoneStateListener() {
                @Override
                public void onComplete() {
                    PnLog.d(TAG,
                            "initToutiaoWhithPermission,完成READ_PHONE_STATE的请求。执行初始化火山引擎SDK");
                    startToutiao(activity);
                }
            });
        } else {
            PnLog.d(TAG,
                    "initToutiaoWhithPermission,已经禁止READ_PHONE_STATE权限。执行初始化火山引擎SDK");
            startToutiao(activity);
        }
    }

    /**
     * Asks again only when the permission is neither held nor prohibited. In every other case it
     * does nothing and leaves any earlier Toutiao init as it is.
     */
    public static void initToutiaoWhithPermissionForNewIntent(final Activity activity) {
        PnLog.d(TAG, "initToutiaoWhithPermissionForNewIntent");
        boolean isProhibtPhoneState = Api.getInstance().isProhibitPermission(Manifest.permission.READ_PHONE_STATE);
        boolean hasPermission = hasReadPhoneStatePermission();
        if (!hasPermission && !isProhibtPhoneState) {
            PnLog.d(TAG,
                    "initToutiaoWhithPermissionForNewIntent,没有READ_PHONE_STATE权限,也没被禁止。请求权限");
            requestReadPhoneStatePermission(activity, new IRequestPhoneStateListener() {
                @Override
                public void onComplete() {
                    PnLog.d(TAG,
                            "initToutiaoWhithPermissionForNewIntent,完成READ_PHONE_STATE的请求。执行初始化火山引擎SDK");
                    startToutiao(activity);
                }
            });
        }
    }

    // 开始初始化火山引擎
    private static void startToutiao(Activity activity) {
        // Gates on the toutiao_appid key. initToutiao checks the same key again and logs when it
        // is missing.
        if (hasToutiaoConfig()) {
            initToutiao(activity);
        }
    }

    // 初始化网易一键登录
    private static void initNeteaseQuicklogin(Activity activity) {
        // Runs only when the provider list contains "ntauth". It catches Error, such as a missing
        // Netease jar, but not Exception. getInstance may return null, in which case nothing is
        // prefetched.
        if (PnUtils.containProvider("ntauth")) {
            PnLog.d(TAG, "初始化网易一键登录");
            try {
                NeteaseQuicklogin neteaseQuicklogin = NeteaseQuicklogin.getInstance(activity);
                if (neteaseQuicklogin != null) {
                    neteaseQuicklogin.prefetchMobileNumber();
                }
            } catch (Error e) {
                PnLog.d(TAG, "初始化网易一键登录发生错误");
                e.printStackTrace();
            }
        }
    }

    // 初始化网易一键登录
    private static void prefetchMobileNumber(Context context) {
        // Same steps as initNeteaseQuicklogin but taking a plain Context. initThirdForCN calls
        // both, passing the application to this one.
        if (PnUtils.containProvider("ntauth")) {
            PnLog.d(TAG, "Provider初始化网易一键登录");
            try {
                NeteaseQuicklogin neteaseQuicklogin = NeteaseQuicklogin.getInstance(context);
                if (neteaseQuicklogin != null) {
                    neteaseQuicklogin.prefetchMobileNumber();
                }
            } catch (Error e) {
                PnLog.d(TAG, "Provider初始化网易一键登录发生错误");
                e.printStackTrace();
            }
        }
    }

    /**
     * Completion-only callback that carries no grant result, because
     * requestReadPhoneStatePermission calls it on grant, denial, already-granted and exception
     * alike.
     */
    public interface IRequestPhoneStateListener {
        void onComplete();
    }

    private static void requestReadPhoneStatePermission(Activity activity, final IRequestPhoneStateListener listener) {
        PnLog.d(TAG, "国内包。判断是否缺少READ_PHONE_STATE权限");
        try {
            // Re-checks the permission against the Activity. When it is already granted,
            // onComplete runs synchronously before this method returns.
            int readPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
                PnLog.d(TAG, "请求READ_PHONE_STATE权限");
                // Both onSuccess and onFailed continue to onComplete, so the caller proceeds after
                // the user answers either way.
                PnSDK.requestPermissions(activity, new IRequestPermissionsListener() {
                    @Override
                    public void onSuccess() {
                        PnLog.d(TAG, "请求READ_PHONE_STATE权限成功");
                        listener.onComplete();
                    }

                    @Override
                    public void onFailed() {
                        PnLog.d(TAG, "请求READ_PHONE_STATE权限失败");
                        listener.onComplete();
                    }
                }, false, Manifest.permission.READ_PHONE_STATE);
            } else {
                PnLog.d(TAG, "已经拥有READ_PHONE_STATE权限");
                listener.onComplete();
            }
        } catch (Exception e) {
            // On an exception, onComplete still runs, so the caller's Toutiao init still happens.
            listener.onComplete();
            PnLog.d(TAG, "请求READ_PHONE_STATE权限发生异常");
            e.printStackTrace();
        }
    }


}
