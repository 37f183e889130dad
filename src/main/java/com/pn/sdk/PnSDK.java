/*
 * Static entry point the host game calls for platform services: setup and terms consent, sign-in,
 * web pages, sharing, permissions, local notifications, store queries, ads and event tracking.
 * Most methods check or log the Activity, then hand the work to Api, DataHelper or a helper for
 * one store or network, so little logic lives here. Setup must come first: startWithAppID stores
 * appid, appkey, channel and langid in PnSP and, once the terms are agreed or not needed,
 * initialises third-party libraries before Api.init runs on the UI thread. Store queries branch on
 * HuaweiHelper.isHarmonyOS() and PnUtils.isCN(). Shared static state is checkTerm, signInlastClick
 * and PnUtils.lastClick.
 */
package com.pn.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.BillingUtils;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ISpeificPurchaseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiToGoogleHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.CSJHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ScanQRCodeHelper;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.workManagerPush.WorkManagerHelper;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnSDK {

    /**
     * Log tag for every call in this class; the _out log variants appear to be the ones meant for
     * the integrating developer, the plain ones for internal detail.
     */
    private static final String TAG = "PnSDK " + PnSDK.class.getSimpleName();

    /**
     * 请求支付广播Action
     */
    public static final String ACTION_REQUEST_PAYMENT = "PnSDKRequestPaymentNotification";
    /**
     * 支付广播Action
     */
    public static final String ACTION_PAYMENT = "PnSDKPaymentNotification";
    /**
     * 广告奖励广播Action
     */
    public static final String ACTION_AD_REWARDS = "PnSDKAdRewardsNotification";

    /**
     * SDK通行证广播Action
     */
    public static final String ACTION_SDK_PASSPORT = "PnSDKPassportNotification";


    /**
     * 设置当前语言
     *
     * @param langid 语言标识，事先约定
     */
    public static void setLanguage(String langid) {
        // The language id is stored as given, with no check against known values; readers of
        // "langid" in PnSP see the new value at once.
        PnLog.d_out(TAG,String.format(Locale.CHINA,"setLanguage(%s)", langid));
        PnSP.put("langid", langid);
        //切换语言后清除翻译文本缓存
        PnUtils.clearCacheTranslateText();
    }


    /**
     * Decides whether the terms page may be shown at all. The "term_method" config entry controls
     * it: missing or empty gives true, the exact string "none" gives false, and any other value
     * also gives true. For example, "web" keeps the terms page on.
     */
    private static boolean openTerm() {
        String term_method = PnConfigParameterUtil.getConfig("term_method");
        boolean openTerm = true;
        if (!TextUtils.isEmpty(term_method)) {
            openTerm = !TextUtils.equals(term_method, "none");
        }
        PnLog.d(TAG, "openTerm: " + openTerm);
        return openTerm;
    }



    /**
     * Gate used by the five-argument startWithAppID. It starts true and the only assignment in
     * this class sets it to false, so once the terms step has been passed or skipped in this
     * process, later starts go straight to initialisation without checking consent again.
     */
    private static boolean checkTerm = true;


    /**
     * Fails fast with a NullPointerException that names the calling method. Only some entry points
     * use it; scanQRCode, openService, payWithProductID and showAdWithExtra log and return instead
     * of throwing.
     */
    private static void requireActivity(Activity activity,String methodName){
        if(activity==null){
            throw new NullPointerException(methodName +" , activity does not allow null");
        }
    }

    /**
     * SDK初始化
     * 已弃用，请参考文档更换初始化接口
     *
     * @param activity 一般使用MainActivity的引用
     * @param appid    平台分配的appID
     * @param appkey
     * @param channel  分发渠道
     * @param langid   语言标识
     * @param extraMap 传递的其他参数
     * @deprecated
     */
    @Deprecated
    public static void initWithAppID(Activity activity, String appid, String appkey, String channel, String langid, Map extraMap) {
        // Checked here so the deprecation banner is not printed for a call that is going to fail
        // in startWithAppID anyway.
        requireActivity(activity,"initWithAppID(...)");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"初始化接口initWithAppID()已经过期，请尽快更换接口。使用startWithAppID()进行初始化！");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");
        startWithAppID(activity, appid, appkey, channel, langid, extraMap);
    }

    /**
     * 处理webview通过singleTop跳转发来的广播事件
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        PnLog.d_out(TAG,"onNewIntent()");
        // Replaces the Activity's stored intent so that later getIntent() calls see the data from
        // this relaunch rather than the one that first created the Activity.
        activity.setIntent(intent);
        // Runs only for CN builds and only before sign-in, since both conditions must hold.
        if (PnUtils.isCN() && !Api.isSigned()) {
            DataHelper.initToutiaoWhithPermissionForNewIntent(activity);
        }
    }

    /**
     * SDK初始化
     *
     * @param activity 一般使用MainActivity的引用
     * @param appid    平台分配的appID
     * @param appkey
     * @param channel  分发渠道
     * @param langid   语言标识
     * @param extraMap 传递的其他参数
     */
    public static void startWithAppID(Activity activity, String appid, String appkey, String channel, String langid, Map extraMap) {
        requireActivity(activity,"startWithAppID(...extraMap)");
        PnLog.d_out(TAG,String.format(Locale.CHINA,"startWithAppID(activity,%s, %s, %s, %s, %s)", appid, PnUtils.replaceStar(appkey), channel, langid, extraMap));
        // Stores the settings before the terms branch so that they are already in PnSP while the
        // terms page is showing. The five-argument overload stores them again from the same caller
        // arguments, so the channel suffix is added once per call and never doubled.
        saveInit(appid, appkey, channel, langid);

        // A host that has already collected consent itself can pass termAgreed=true to skip the
        // page. If the value is not a Boolean, the cast throws ClassCastException; if it is null,
        // unboxing throws NullPointerException. Both are caught, so needTerm stays true and the
        // SDK's own consent check decides.
        boolean needTerm = true;
        if (extraMap != null) {
            PnLog.d_out(TAG,"extraMap: " + extraMap.toString());
            if (extraMap.containsKey("termAgreed")) {
                //使用异常处理代替类型判断
                try {
                    needTerm = !(Boolean) extraMap.get("termAgreed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        boolean termAgreed = PnUtils.termAgreed();
        PnLog.d(TAG, "needTerms: " + needTerm + " termsAgreed: " + termAgreed);
        // The page opens only when all three agree: the host did not report consent, PnUtils has
        // no stored consent, and the config allows terms. For example, termAgreed=false with
        // nothing stored and no "term_method" shows term.html, or term_cn.html for CN builds.
        if (needTerm && !termAgreed && openTerm()) {
            outputVersion();
            Map<String, Object> hashMap = new HashMap<>();
            // Flag passed through to the page parameters so the page knows it was opened as the
            // startup terms step.
            hashMap.put("sdkOpenTerm", true);
            showWebContent(activity, "file:///android_asset/pnsdk/ui/assets/html/pages/" + (PnUtils.isCN() ? "term_cn.html" : "term.html"), hashMap);
            // Registered after the page starts. Initialisation does not continue from here; this
            // method returns, and it is left to the receiver to resume the flow once the page
            // reports back.
            TermBroadcastReceiver.getInstance(activity).registBroadcast();
        } else {
            // Clearing the flag before recursing is what stops a loop: the five-argument overload
            // would otherwise call back here when consent is still not stored but the host said it
            // was agreed.
            checkTerm = false;
            //关闭条款检查后，再次进入初始化流程
            startWithAppID(activity, appid, appkey, channel, langid);
        }
    }

    /**
     * SDK初始化
     *
     * @param activity 一般使用MainActivity的引用
     * @param appId    平台分配的appID
     * @param appKey
     * @param channel  分发渠道
     * @param langId   语言标识
     */
    public static void startWithAppID(Activity activity, String appId, String appKey, String channel, String langId) {
        requireActivity(activity,"startWithAppID(...)");
        // With checkTerm still true and no stored consent, this hands over to the map overload
        // with null extras. That overload then always wants the terms, so the page opens unless
        // the config disables it.
        if (checkTerm && !PnUtils.termAgreed() && openTerm()) {
            //如果没同意协议，则拦截
            PnLog.d_out(TAG,String.format(Locale.CHINA,"startWithAppID(activity,%s, %s, %s, %s) 用户未同意条款，开启条款页面", appId, PnUtils.replaceStar(appKey), channel, langId));
            startWithAppID(activity, appId, appKey, channel, langId, null);
        } else {
            PnLog.d_out(TAG,String.format(Locale.CHINA,"no map,startWithAppID(activity,%s, %s, %s, %s)", appId, PnUtils.replaceStar(appKey), channel, langId));
            saveInit(appId, appKey, channel, langId);
            outputVersion();

            if (PnUtils.isCN()) {
                // CN and non-CN builds use different third-party setup routines but end the same
                // way: Api.init runs only after the helper reports completion. The listener may be
                // called off the UI thread, which is why init is posted through runOnUiThread.
                DataHelper.initThirdForCN(activity, new DataHelper.IThirdInitListener() {

                    @Override
                    public void onComplete() {

                        PnLog.d(TAG, "initThirdForCN完成，执行init()...");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Api.getInstance().init(activity);
                            }
                        });
                    }
                });
            } else {
                //第三方初始化完成后，才调用init
                DataHelper.initThird(activity, new DataHelper.IThirdInitListener() {

                    @Override
                    public void onComplete() {

                        PnLog.d(TAG, "initThird完成，执行init()...");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Api.getInstance().init(activity);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Settings from PnConfigParameterUtil win over the caller's arguments for appid and channel,
     * but not for appkey or langid. A non-empty channel then gets "_" plus the system language
     * appended, so channel "gp" with getSyslang() returning "en" is stored as "gp_en". An empty
     * channel is stored unchanged after a warning.
     */
    private static void saveInit(String appid, String appkey, String channel, String langid) {
        PnLog.d(TAG, "saveInit() appid: " + appid + " appkey: " + PnUtils.replaceStar(appkey) + " channel: " + channel + " langId: " + langid);

        String configAppid = PnConfigParameterUtil.getConfig("appid");
        String configChannel = PnConfigParameterUtil.getConfig("channel");
        if (!TextUtils.isEmpty(configAppid)) {
            PnLog.d(TAG, "优先使用配置的Appid：" + configAppid);
            appid = configAppid;
        }
        if (!TextUtils.isEmpty(configChannel)) {
            PnLog.d(TAG, "优先使用配置的Channel: " + configChannel);
            channel = configChannel;
        }
        if (!TextUtils.isEmpty(channel)) {
            channel = channel + "_" + PnUtils.getSyslang();
        } else {
            PnLog.w(TAG, "渠道标识(channel)未传入SDK! ");
        }

        PnLog.d(TAG, "After, appid: " + appid + " appkey: " + PnUtils.replaceStar(appkey) + " channel: " + channel + " langId: " + langid);

        PnSP.put("appid", appid);
        PnSP.put("appkey", appkey);
        PnSP.put("channel", channel);
        PnSP.put("langid", langid);
    }

    /**
     * Writes the build stamp literal into Api.SDK_VER and logs both it and the version code. The
     * try block keeps a failure here from ever stopping initialisation.
     */
    private static void outputVersion() {
        try {
            if (!TextUtils.isEmpty("2026-08-03 14:02:07")) {
                Api.SDK_VER = "2026-08-03 14:02:07";
            }
            PnLog.d_out(TAG,"PnSDK_VER_CODE: 1.3.155");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        PnLog.d_out(TAG,"PnSDK_VER: " + Api.SDK_VER);
    }


    /**
     * 获取账号的jwt, uid, age, idmd5, guest等信息
     */
    public static Map<String, Object> getAccountInfo() {

        // Returns null in two cases: the user is not signed in, or the parsed token has an empty
        // jwt or uid. Callers must handle null and not assume an empty map.
        boolean signed = Api.isSigned();
        if (!signed) {
            PnLog.w_out(TAG,"getAccountInfo()：用户没登录，返回null");
            return null;
        }
        PnLog.d_out(TAG,"getAccountInfo()");
        PnAccountInfo accountInfo = PnJwtUtil.parseJwt("");
        Map<String, Object> infos = null;
        if (!TextUtils.isEmpty(accountInfo.getJwt()) && !TextUtils.isEmpty(accountInfo.getUid())) {
            infos = new HashMap<>();
            infos.put("jwt", accountInfo.getJwt());
            infos.put("uid", accountInfo.getUid());
            infos.put("age", accountInfo.getAge());
            infos.put("idmd5", accountInfo.getIdmd5());
            infos.put("guest", accountInfo.getGuest());
            // "aa-status" comes from the in-memory PnApplication.tempCache, not from the token,
            // and is an empty string when nothing has been cached under "privateAntiAStatus".
            infos.put("aa-status", PnApplication.tempCache.getOrDefault("privateAntiAStatus", ""));
        }
        return infos;
    }

    /**
     * Time of the last accepted signIn call in whole epoch seconds; 0 means none yet this process.
     */
    private static long signInlastClick = 0;

    /**
     * 打开登录注册页面
     *
     * @param activity
     */
    public static void signIn(Activity activity) {
        requireActivity(activity,"signIn(activity)");
        PnLog.d_out(TAG,"signIn: 开始登录流程");
        // Debounce at whole-second granularity: calls are dropped only while the second count has
        // not changed. Calls at 1000.9 s and 1001.1 s give 1000 and 1001, a difference of 1, so
        // both open the page; two calls within 1000.1 to 1000.8 s open it once.
        long time = (System.currentTimeMillis() / 1000);
        if (time - signInlastClick < 1) {
            //重复点击
            PnLog.d_out(TAG,"signIn: 调用间隔小于1秒，已忽略");
            return;
        }
        signInlastClick = time;
        PnLog.d_out(TAG,"signIn: 启动登录页面");
        // An intent without a "type" extra; PnMainActivity is left to treat that as the sign-in
        // flow.
        Intent loginIntent = new Intent(activity, PnMainActivity.class);
        activity.startActivity(loginIntent);

    }

    /**
     * 无感登录
     *
     * @param activity
     */
    public static void muteSignIn(Activity activity) {
        requireActivity(activity,"muteSignIn(activity)");
        PnLog.d_out(TAG,String.format(Locale.CHINA,"muteSignIn(%s)", activity.toString()));
        // Unlike signIn, this call has no debounce, and the whole flow is left to Api.
        Api.getInstance().muteSignIn(activity);
    }

    /**
     * 退出登录
     *
     * @param activity
     */
    public static void signOut(Activity activity) {
        requireActivity(activity,"signOut(activity)");
        PnLog.d_out(TAG,String.format(Locale.CHINA,"signOut(%s)", activity.toString()));
        Api.getInstance().signOut(activity);
    }

    /**
     * Callback handed to ScanQRCodeHelper.openScanQRCode; the scan result arrives as one string.
     */
    public interface PnScanQRListener {
        void onScanComplete(String jsonBarcodeStr);
    }


    /**
     * 打开二维码扫描
     *
     * @param activity
     * @param scanQRListener
     */
    public static void scanQRCode(Activity activity, PnScanQRListener scanQRListener, Map extraMap) {
        // Null arguments are logged and ignored here rather than thrown, so a host mistake leaves
        // the scanner closed without an exception.
        if (activity == null) {
            PnLog.e_out(TAG,"scanQRCode(activity ,scanQRListener , extraMap) , activity does not allow null");
            return;
        }
        if (scanQRListener == null) {
            PnLog.e_out(TAG,"scanQRCode(activity, scanQRListener, extraMap), scanQRListener does not allow null");
            return;
        }

        PnLog.d_out(TAG,String.format(Locale.CHINA,"scanQRCode(%s , scanQRListener , extraMap)", activity.toString()));
        ScanQRCodeHelper.openScanQRCode(activity, scanQRListener);
    }

    /**
     * 打开用户中心
     *
     * @param activity
     * @param server
     * @param SDKServer
     * @param payServer
     * @param extraMap
     */
    public static void userCenter(Activity activity, String server, String SDKServer, String payServer, Map extraMap) {
        requireActivity(activity,"userCenter(...)");
        PnLog.d_out(TAG,String.format(Locale.CHINA,"userCenter(%s,%s, %s, %s, %s)", activity.toString(), server, SDKServer, payServer, extraMap));
        // Level and server are pushed into DataHelper before navigating, so the page and later
        // tracking use the caller's current values.
        setLevelFromExtraMap(extraMap);
        DataHelper.setServer(server);
        Api.getInstance().navigate(activity, "userCenter", server, SDKServer, payServer, extraMap);
    }


    /**
     * BugReport
     *
     * @param activity
     * @param server
     * @param SDKServer
     * @param payServer
     * @param extraMap
     */
    public static void bugReport(Activity activity, String server, String SDKServer, String payServer, Map extraMap) {
        requireActivity(activity,"bugReport(...)");
        PnLog.d_out(TAG,String.format(Locale.CHINA,"bugReport(%s,%s, %s, %s, %s)", activity.toString(), server, SDKServer, payServer, extraMap));
        setLevelFromExtraMap(extraMap);
        DataHelper.setServer(server);
        Api.getInstance().navigate(activity, "bugReport", server, SDKServer, payServer, extraMap);
    }

    /**
     * Reads "level" through String.valueOf then parseInt, so an Integer 12 or the string "12" both
     * set level 12. A Double 12.0 becomes "12.0", which parseInt rejects; the exception is caught
     * and the previous level is kept. A missing key or null map changes nothing.
     */
    private static void setLevelFromExtraMap(Map extraMap) {
        if (extraMap != null && extraMap.containsKey("level")) {
            try {
                DataHelper.setLevel(Integer.parseInt(String.valueOf(extraMap.get("level"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开指定服务页面
     *
     * @param activity
     * @param name
     * @param extraMap
     */
    public static void openService(Activity activity, String name, Map extraMap) {
        // Null activity is logged and ignored, not thrown.
        if (activity == null) {
            PnLog.e_out(TAG,"openService(activity , name , extraMap) , activity does not allow null 检查代码");
            return;
        }
        PnLog.d_out(TAG,String.format(Locale.CHINA,"openService(%s,%s,%s)", activity.toString(), name, extraMap));
        // Uses the navigate overload without server arguments; name selects which service page
        // opens.
        Api.getInstance().navigate(activity, "openService", name, extraMap);
    }


    /**
     * 日志打点分析
     *
     * @param activity
     * @param event
     */
    public static void evtTrack(Activity activity, String event) {
        PnLog.d_out(TAG,String.format(Locale.CHINA,"evtTrack(activity,%s)", event));
        // Passes true and null through to DataHelper.evtTrack; activity is not checked here, so
        // null reaches the helper unchanged.
        DataHelper.evtTrack(activity, event, true, null);
    }

    /**
     * 评分
     *
     * @param activity
     * @deprecated
     */
    @Deprecated
    public static void storeReview(Activity activity) {
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"评分接口storeReview已经过期，请尽快参考文档更换为appReview评分接口！");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");

        PnLog.d_out(TAG,"storeReview(activity)");
        // Opens PnMainActivity with type "storereview" directly, bypassing Api.appReview and the
        // CN TapTap rules that appReview applies.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "storereview");
        activity.startActivity(intent);

    }

    /**
     * 评分
     *
     * @param activity
     * @param server
     * @param SDKServer
     * @param payServer
     * @param extraMap
     */
    public static void appReview(Activity activity, String server, String SDKServer, String payServer, Map extraMap) {
        requireActivity(activity,"appReview(...)");
        PnLog.d_out(TAG,String.format(Locale.CHINA,"appReview(%s,%s, %s, %s, %s)", activity.toString(), server, SDKServer, payServer, extraMap));
        // CN builds never reach Api.appReview: every path in this block returns, and level and
        // server are not updated. An appid starting with "2070" returns first; otherwise the
        // TapTap review opens only when the Tap SDK is configured and the TapTap client is
        // installed, and in all other cases nothing happens.
        if (PnUtils.isCN()) {
            //检测到国服，判断是否有TAP的配置，如果有执行TAP评分
            String appid = PnUtils.getAppId();
            if (appid.startsWith("2070")) {
                PnLog.d_out(TAG,"2070，不执行评分");
                return;
            }
            if (TapHelper.canInitTapSDK()) {
                boolean openReview = TapHelper.isInstalled(activity);
                if (openReview) {
                    PnLog.d_out(TAG,"appReview()国内包，打开Tap评分");
                    TapHelper.openReview();
                } else {
                    PnLog.d_out(TAG,"appReview()国内包，设备未安装TapTap客户端，不弹评分，评分接口直接return不做任何操作");
                }
            } else {
                PnLog.d_out(TAG,"appReview()国内包，未配置tap_clientid，不弹评分，评分接口直接return不做任何操作");
            }
            return;
        }
        setLevelFromExtraMap(extraMap);
        DataHelper.setServer(server);
        Api.getInstance().appReview(activity, "appreview", server, SDKServer, payServer, extraMap);
    }

    /**
     * 根据productID发起支付
     *
     * @param activity
     * @param productid 产品ID,在Google后台配置的Item ID
     * @param srvid     游戏Role所在的服务器ID
     * @param nonce     此次充值订单的唯一标识
     * @param extraMap  其他可选参数
     */
    public static void payWithProductID(Activity activity, String productid, String srvid, String nonce, Map extraMap) {
        if (activity == null) {
            PnLog.e_out(TAG,"payWithProductID(...) , activity does not allow null 检查代码");
            return;
        }
        PnLog.d_out(TAG,String.format(Locale.CHINA,"payWithProductID(%s,%s, %s, %s, %s)", activity.toString(), productid, srvid, nonce, extraMap));
        StringBuilder errLog = new StringBuilder();
        // Missing srvid or nonce are only logged as a warning; the payment still goes ahead with
        // the empty values.
        if (TextUtils.isEmpty(srvid)) {
            errLog.append("请传递srvid参数！ ");
        }
        if (TextUtils.isEmpty(nonce)) {
            errLog.append("nonce参数为empty。");
        }
        PnLog.w(TAG, errLog.toString());


        // Three-second gate in whole seconds on PnUtils.lastClick, a field also written by
        // instagramFeedWithImage. A payment tapped at second 100 blocks payments until second 103,
        // and an Instagram share in that window is also dropped, and the other way round.
        long timestamp = System.currentTimeMillis() / 1000;
        PnLog.d(TAG, "点击时间timestamp: " + timestamp + " 上次点击时间lastClick: " + PnUtils.lastClick + " 时间差: " + (timestamp - PnUtils.lastClick) + "秒");
        if ((timestamp - PnUtils.lastClick) < 3) {
            PnLog.d_out(TAG,"点击时间小于3秒，return");
            return;
        }
        // The click time is recorded before the level is parsed and Api.payment is called, so a
        // call that later fails still starts the three-second wait.
        PnUtils.lastClick = timestamp;
        if (extraMap != null && extraMap.containsKey("level")) {
            try {
                DataHelper.setLevel(Integer.parseInt(String.valueOf(extraMap.get("level"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DataHelper.setServer(srvid);
        // Api.payment receives the original extraMap, including "level" if it was present.
        Api.getInstance().payment(activity, productid, srvid, nonce, extraMap);
    }

    /**
     * 格式化支付金额
     *
     * @param skuDetails
     * @return
     * @deprecated
     */
    @Deprecated
    public static String formatPrice(SkuDetails skuDetails) {
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"该查询方法已经弃用，会发生未知异常，请尽快停止使用该接口。直接使用productDetails.getDisplayPrice()获得格式化价格，包含货币符号，可直接用于价格显示！");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");
        if (skuDetails == null) {
            PnLog.w_out(TAG,"formatPrice(sku) , sku does not allow null,retuen empty string");
            return "";
        }
        PnLog.d_out(TAG,"formatPrice(" + skuDetails.toString() + ")");
        // Micros to units with two fixed decimals. Trailing zeros are stripped, but if a dot
        // remains the value is formatted back to two places, so only whole amounts lose their
        // decimals: 2000000 gives "2.00", then "2.", then "2"; 1500000 gives "1.50", then "1.5",
        // then "1.50" again.
        double price = ((double) skuDetails.getPriceAmountMicros()) / 1E6d;
        DecimalFormat df = new DecimalFormat("0.00");
        String priceStr = df.format(price);
        // Throws IllegalArgumentException for a code that java.util.Currency does not know; there
        // is no catch here. The symbol is taken for the default locale, so the same currency can
        // print differently on different devices.
        Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());

        //去掉小数末尾的0和多余的小数点
        if (priceStr.indexOf(".") > 0) {
            priceStr = priceStr.replaceAll("0+?$", "");
            priceStr = priceStr.replaceAll("[.]$", "");
            if (priceStr.indexOf(".") > 0) {
                priceStr = df.format(Double.valueOf(priceStr));
            }
        }
        String priceResult = currency.getSymbol() + priceStr;

        PnLog.d_out(TAG,"formatPrice result: " + priceResult);
        return priceResult;
    }

    /**
     * 分享图片文本到Facebook
     *
     * @param activity
     * @param bitmap
     * @param iFeedListener
     */
    public static void facebookFeedWithImage(Activity activity, Bitmap bitmap, IFeedListener iFeedListener) {
        requireActivity(activity,"facebookFeedWithImage(...)");
        PnLog.d_out(TAG,"facebookFeedWithImage");
        FacebookHelper.getInstance().facebookFeedWithImage(activity, bitmap, iFeedListener);
    }

    /**
     * Extra maps on the sharing overloads are only logged as JSON, with an empty string for null;
     * they are not forwarded to the share helpers.
     */
    private static void logShareExtra(String methodName, Map extraMap) {
        String extraStr = extraMap == null ? "" : new JSONObject(extraMap).toString();
        PnLog.d_out(TAG,methodName + " extra: " + extraStr);
    }



    /**
     * 分享图片文本到Facebook
     *
     * @param activity
     * @param bitmap
     * @param extraMap
     * @param iFeedListener
     */
    public static void facebookFeedWithImage(Activity activity, Bitmap bitmap, Map extraMap, IFeedListener iFeedListener) {


        // Logging happens before the activity check in the delegate, so a null activity is still
        // logged before the exception is thrown.
        logShareExtra("facebookFeedWithImage()", extraMap);

        facebookFeedWithImage(activity, bitmap, iFeedListener);
    }

    /**
     * 分享文本到Facebook
     *
     * @param activity
     * @param contentUrl
     * @param quote
     * @param iFeedListener
     */
    public static void facebookFeedWithMessage(Activity activity, String contentUrl, String quote, IFeedListener iFeedListener) {
        requireActivity(activity,"facebookFeedWithMessage(...)");
        PnLog.d_out(TAG,String.format(Locale.CHINA,"facebookFeedWithMessage(activity,%s, %s)", contentUrl, quote));
        // The Facebook helper is a shared instance; its result for this share comes back through
        // the listener, and onActivityResult below must be forwarded for that helper to see the
        // returned result.
        FacebookHelper.getInstance().feedWithLink(activity, quote, contentUrl, iFeedListener);
    }

    /**
     * 分享文本到Facebook
     *
     * @param activity
     * @param contentUrl
     * @param quote
     * @param extraMap
     * @param iFeedListener
     */
    public static void facebookFeedWithMessage(Activity activity, String contentUrl, String quote, Map extraMap, IFeedListener iFeedListener) {
        logShareExtra("facebookFeedWithMessage()", extraMap);


        facebookFeedWithMessage(activity, contentUrl, quote, iFeedListener);
    }

    /**
     * 分享图片到Instagram
     *
     * @param activity
     * @param image
     */
    public static void instagramFeedWithImage(Activity activity, Bitmap image) {
        requireActivity(activity,"instagramFeedWithImage(...)");
        PnLog.d_out(TAG,"instagramFeedWithImage()");
        // Shares the three-second PnUtils.lastClick gate with payWithProductID, so a quick share
        // can suppress a payment tap and the reverse. Dropped calls return without any log line.
        long timestamp = System.currentTimeMillis() / 1000;
        if ((timestamp - PnUtils.lastClick) < 3) {
            return;
        }
        PnUtils.lastClick = timestamp;

        FacebookHelper.instagramFeed(activity, image);
    }


    /**
     * 分享图片到Instagram
     *
     * @param activity
     * @param image
     * @param extraMap
     */
    public static void instagramFeedWithImage(Activity activity, Bitmap image, Map extraMap) {
        logShareExtra("instagramFeedWithImage()", extraMap);
        instagramFeedWithImage(activity, image);
    }



    /**
     * 分享本地图片文件
     *
     * @param activity
     * @param path     图片路径
     * @param extraMap
     */
    public static void feedWithFile(Activity activity, String path, Map extraMap) {
        requireActivity(activity,"feedWithFile(...)");
        if (TextUtils.isEmpty(path)) {
            PnLog.e(TAG, "feedWithFile() imgFilePath is empty");
            return;
        }
        PnLog.d_out(TAG, "feedWithFile(" + path + ") extraMap:" + extraMap);
        // Returns null when the file is missing or not a decodable image; the method then just
        // logs and stops, with no callback to the host.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            PnLog.e(TAG, "feedWithFile() bitmap is null");
            return;
        }

        // Writes the bitmap into the device's shared image collection to get a content URI that
        // other apps can read; a null or empty result means the insert failed and no chooser
        // opens.
        String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
        if (!TextUtils.isEmpty(uriString)) {
            PnLog.d(TAG, "feedWithFile() uriString: " + uriString);
            Uri uri = Uri.parse(uriString);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // A null chooser title uses the system default; the chosen app receives the image
            // through EXTRA_STREAM.
            activity.startActivity(Intent.createChooser(share, null));
        } else {
            PnLog.e(TAG, "uriString is empty, feedWithFile() failed!!!!");
        }

    }


    /**
     * The host must forward its Activity.onActivityResult here; the Facebook helper and, for an
     * activity without a result registry, the QR scanner receive these results.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d_out(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        //分享相关
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        ScanQRCodeHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 申请指定权限
     */
    public static void requestPermissions(Activity activity, IRequestPermissionsListener listener, boolean showAlert, String... permissions) {
        requireActivity(activity,"requestPermissions(...)");
        PnLog.d_out(TAG, "requestPermissions(" + activity.toString() + ", listener , " + showAlert + " , " + Arrays.toString(permissions) + ")");
        // The copy is used only to build the log line; the caller's original array is what Api
        // receives.
        String[] requestPermissionsArray = permissions.clone();
        StringBuilder sb = new StringBuilder();
        if (requestPermissionsArray.length > 0) {
            for (String s : requestPermissionsArray) {
                sb.append(s).append(" ");
            }
            PnLog.d(TAG, "requestPermissionsArrayStr: " + sb.toString());
        }
        // The "sdk" argument tells Api where the request came from; showAlert is passed through
        // unchanged.
        Api.getInstance().requestPermissions(activity, listener, "sdk", showAlert, permissions);
    }

    /**
     * 申请指定权限
     *
     * @param activity
     * @param listener
     * @param permissions 权限组
     * @see PnSDK#requestPermissions(Activity, IRequestPermissionsListener, boolean, String...)
     * @deprecated
     */
    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, String... permissions) {
        // Delegates with showAlert set to false.
        PnLog.d_out(TAG, "requestPermission");
        requestPermissions(activity, listener, false, permissions);
    }

    /**
     * 申请指定权限
     *
     * @param activity
     * @param listener
     * @param permissions 权限组
     * @see PnSDK#requestPermissions(Activity, IRequestPermissionsListener, boolean, String...)
     * @deprecated
     */
    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, boolean showAlert, String... permissions) {
        requestPermissions(activity, listener, showAlert, permissions);
    }


    /**
     * 该方法已弃用，不需要再调用
     *
     * @param application
     * @deprecated
     */
    @Deprecated
    public static void onCreateApplication(Application application) {
        // Does nothing beyond logging, so leaving an old call in place does no harm.
        PnLog.e_out(TAG, "onCreatApplication(application)，该方法已弃用，不需要再调用");
    }


    public static void showWebContent(Activity activity, String url) {
        showWebContent(activity, url, null);
    }

    /**
     * 加载url
     *
     * @param activity
     * @param url
     * @param extraMap
     */
    public static void showWebContent(final Activity activity, String url, Map extraMap) {
        requireActivity(activity,"showWebContent(...)");
        PnLog.d_out(TAG, String.format(Locale.CHINA, "showWebContent(%s,%s)", activity.toString(), url));
        // Every web page opens in PnMainActivity as type "openUrl"; the URL and extras are packed
        // into one bundle by PnFragmentParamsHelper.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "openUrl");
        intent.putExtra("bundle", PnFragmentParamsHelper.getOpenUrlParams(url, extraMap));
        activity.startActivity(intent);
    }


    /**
     * 获取发送事件的uid
     */
    public static String getDistinctID() {
        // Prefers the uid from the account token. When it is empty, for example before sign-in,
        // PnUtils.getGuid() supplies the id instead, so the result stays set as long as that
        // helper returns a value.
        PnAccountInfo accountInfo = PnJwtUtil.parseJwt("");
        String guid = accountInfo.getUid();
        if (TextUtils.isEmpty(guid)) {
            //jwt中没有取到，自行获取
            PnLog.d_out(TAG, "getDistinctID() parseJwt no have guid，Obtain from self");
            guid = PnUtils.getGuid();
        }
        PnLog.d_out(TAG, "getDistinctID(),guid: " + guid);
        return guid;
    }

    /**
     * 创建一个延迟的Notification
     *
     * @param id        The id（Must unique in your application）
     * @param after     The time of delay（unit:second)
     * @param title     The title of Notification
     * @param body      The description of Notification
     * @param extraData The extra data
     */
    public static void setNotification(String id, long after, String title, String body, Map extraData) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", id, after, title, body, extraData));
        // Seconds are turned into milliseconds for the work queue, so after = 60 schedules the
        // notification one minute out. The same id is used later to delete it.
        WorkManagerHelper.workEnqueue(id, after * 1000, title, body, extraData);

    }

    /**
     * 在指定的时间创建一个Notification
     *
     * @param id        The id（Must unique in your application）
     * @param date      The time of notice
     * @param title     The title of Notification
     * @param body      The description of Notification
     * @param extraData The extra data
     */
    public static void setNotification(String id, Date date, String title, String body, Map extraData) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", id, date, title, body, extraData));
        // The absolute-time overload passes the Date straight through, leaving the delay
        // calculation to WorkManagerHelper.
        WorkManagerHelper.workEnqueue(id, date, title, body, extraData);
    }

    /**
     * 删除Notification
     *
     * @param notifications The List of Notification ids to delete
     */
    public static void deleteNotifications(List<String> notifications) {
        PnLog.d_out(TAG, "deleteNotifications(notificationIds)");
        // Takes the same ids that were given to setNotification.
        WorkManagerHelper.deleteWork(notifications);
    }

    /**
     * 查询skuId配置的充值项品类信息，包括货币标识，价格等.
     *
     * @param activity
     * @param skuList
     * @param skuDetailsResponseListener
     * @deprecated
     */
    @Deprecated
    public static void queryWithProducts(final Activity activity, final List<String> skuList, final ISkuDetailsResponseListener skuDetailsResponseListener) {

        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"该查询方法已经弃用，会发生未知异常，请尽快参考文档更换调用接口!");
        PnLog.e_out(TAG,"***********************************************");
        PnLog.e_out(TAG,"***********************************************");

        requireActivity(activity,"Deprecated，queryWithProducts(...)");
        // A null list does not reach the store; the listener is called at once with an empty list,
        // so the listener itself must not be null.
        if(skuList==null){
            PnLog.e_out(TAG,"查询充值项价格时，传入的skuList为null，回调方法返回null。");
            skuDetailsResponseListener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
            return;
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "Deprecated ，queryWithProducts(%s, %s)", activity.toString(), skuList));
        if (skuList.size() > 0) {
            for (String s : skuList) {
                PnLog.d_out(TAG, "sku: " + s);
            }
        }

        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().queryWithProductsByIds(activity, skuList, skuDetailsResponseListener);
        } else {
            try {
                // A new BillingManager is created for each query and its connection is ended only
                // after the results have been handed on. The listener therefore runs before the
                // connection closes and must not rely on this manager afterwards.
                final BillingManager mBillingManager = new BillingManager(activity, null);
                mBillingManager.queryWithProductIds(skuList, new ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                        PnLog.d_out(TAG, "queryWithProductIds()--> onSkuDetailsResponse()");
                        // Null results from the store are replaced with an empty list, so callers
                        // can iterate without a null check.
                        if (skuDetailsList == null) {
                            skuDetailsList = new ArrayList<>();
                        }
                        skuDetailsResponseListener.onSkuDetailsResponse(skuDetailsList);
                        mBillingManager.billingClientEndConnection();
                    }
                });
            } catch (NoClassDefFoundError billingClass) {
                //Billing库未引入,直接返回空列表
                skuDetailsResponseListener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
                PnLog.e_out(TAG, "查询产品项，BillingManager init error.");
                billingClass.printStackTrace();
            }
        }


    }

    /**
     * 查询skuId配置的充值项品类信息，包括货币标识，价格等.
     *
     * @param activity
     * @param skuList
     * @param productDetailsResponseListener
     */
    public static void queryWithProducts(final Activity activity, final List<String> skuList, final IProductDetailsResponseListener productDetailsResponseListener) {

        requireActivity(activity,"queryWithProducts(...)");
        // Same null handling as the deprecated overload: the listener gets an empty list straight
        // away.
        if(skuList==null){
            PnLog.e_out(TAG,"查询充值项价格时，传入的skuList为null，回调方法返回null。");
            productDetailsResponseListener.onPnProductDetailsResponse(new ArrayList<ProductDetails>());
            return;
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "queryWithProducts(%s, %s)", activity.toString(), skuList));
        if (skuList.size() > 0) {
            for (String s : skuList) {
                PnLog.d_out(TAG, "product: " + s);
            }
        }

        // Chooses the source in this order: HarmonyOS devices use Huawei IAP, CN builds load
        // product data through BillingUtils.openProductsHtml, and everything else uses Google Play
        // through BillingManager. The CN branch returns so that BillingManager is never created
        // there.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().queryWithProductsByIds(activity, skuList, productDetailsResponseListener);
        } else {
            /*国内包直接打开页面查询*/
            if (PnUtils.isCN()) {
                PnLog.d_out(TAG, "queryWithProducts()--> 国内包，使用页面查询");
                BillingUtils.openProductsHtml(skuList, new IProductDetailsResponseListener() {
                    @Override
                    public void onPnProductDetailsResponse(List<ProductDetails> productDetailsList) {
                        if (productDetailsList != null) {
                            PnLog.d_out(TAG, "国服页面查询充值项结束，size：" + productDetailsList.size());
                        } else {
                            PnLog.d_out(TAG, "国服页面查询充值项结束,没有查询到结果。");
                            //没有结果时返回空数组
                            productDetailsList = new ArrayList<>();
                        }
                        productDetailsResponseListener.onPnProductDetailsResponse(productDetailsList);
                    }
                });
                return;
            }


            try {
                // One BillingManager per query; its connection is closed after the listener has
                // run, and an empty list replaces null before the listener is called.
                final BillingManager mBillingManager = new BillingManager(activity, null);
                mBillingManager.queryWithProductIds(skuList, new IProductDetailsResponseListener() {
                    @Override
                    public void onPnProductDetailsResponse(List<ProductDetails> productDetailsList) {
                        if (productDetailsList != null) {
                            PnLog.d_out(TAG, "查询充值项结束，size：" + productDetailsList.size());
                        } else {
                            PnLog.d_out(TAG, "查询充值项结束,没有查询到结果。");
                            //没有结果时返回空数组
                            productDetailsList = new ArrayList<>();
                        }
                        productDetailsResponseListener.onPnProductDetailsResponse(productDetailsList);
                        mBillingManager.billingClientEndConnection();
                    }
                });
            } catch (NoClassDefFoundError billingClass) {
                //Billing库未引入,直接返回空列表
                productDetailsResponseListener.onPnProductDetailsResponse(new ArrayList<ProductDetails>());
                PnLog.e_out(TAG, "查询产品项，BillingManager init error.");
                billingClass.printStackTrace();
            }
        }

    }

    /**
     * 查询实时的指定订阅
     *
     * @param activity
     * @param subscriptionId
     * @param iPurchasesResponseListener
     */
    public static void querySubscription(final Activity activity, final String subscriptionId, final ISpeificPurchaseListener iPurchasesResponseListener) {
        requireActivity(activity,"querySubscription(...)");
        PnLog.d_out(TAG, String.format(Locale.CHINA, "querySubscription(%s, %s , listener)", activity.toString(), subscriptionId));

        // On HarmonyOS all owned subscriptions are fetched and searched for the requested id. The
        // listener gets exactly one answer: the converted Purchase when the first matching entry
        // is still valid, otherwise null, whether for no data, no match, an expired entry or a
        // failed conversion.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList) {
                    if (inAppPurchaseDataList == null || inAppPurchaseDataList.size() == 0) {
                        PnLog.w_out(TAG, "没有查询到已购买的订阅项");
                        iPurchasesResponseListener.onPurchaseResponse(null);
                        return;
                    }
                    for (InAppPurchaseData inAppPurchaseData : inAppPurchaseDataList) {
                        if (TextUtils.equals(subscriptionId, inAppPurchaseData.getProductId())) {
                            PnLog.d_out(TAG, "查询到此订阅项已经购买：" + subscriptionId);
                            boolean isSubValid = inAppPurchaseData.isSubValid();
                            if (isSubValid) {
                                Purchase purchase = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(inAppPurchaseData);
                                if (purchase != null) {
                                    PnLog.d_out(TAG, "查询到此订阅项在服务期，返回数据误。");
                                    iPurchasesResponseListener.onPurchaseResponse(purchase);
                                } else {
                                    PnLog.e_out(TAG, "类的转换发生错误。");
                                    iPurchasesResponseListener.onPurchaseResponse(null);
                                }
                            } else {
                                PnLog.w_out(TAG, "查询的订阅项不处于服务状态");
                                iPurchasesResponseListener.onPurchaseResponse(null);
                            }
                            // Stops at the first entry whose product id matches, so any later
                            // duplicate entries for the same id are never looked at.
                            return;
                        }
                    }
                    PnLog.w_out(TAG, "没有查询到订阅项：" + subscriptionId);
                    iPurchasesResponseListener.onPurchaseResponse(null);
                }
            });
        } else {
            try {
                final BillingManager mBillingManager = new BillingManager(activity, null);
                // The Google result is passed through as received, possibly null, and the
                // connection is closed after the listener returns.
                mBillingManager.querySubscription(subscriptionId, new ISpeificPurchaseListener() {
                    @Override
                    public void onPurchaseResponse(Purchase purchase) {
                        PnLog.d_out(TAG, "查询指定订阅，回调...");
                        iPurchasesResponseListener.onPurchaseResponse(purchase);
                        mBillingManager.billingClientEndConnection();
                    }
                });
            } catch (NoClassDefFoundError error) {
                // The listener gets null when the billing classes are missing from the app.
                iPurchasesResponseListener.onPurchaseResponse(null);
                PnLog.e_out(TAG, "查询指定订阅时，发生错误：");
                error.printStackTrace();
            }
        }
    }

    /**
     * 查询实时的订阅项，即查询当前还未过期的订阅项
     *
     * @param activity
     * @param iPurchasesResponseListener
     */
    public static void querySubscriptions(final Activity activity, final IPurchaseResponseListener iPurchasesResponseListener) {
        requireActivity(activity,"querySubscriptions(...)");
        PnLog.d_out(TAG, "querySubscriptions(activity , listener)");

        // On HarmonyOS only entries still in service that convert into a Google Purchase are kept;
        // failed conversions are logged and left out. Every path calls the listener with a
        // non-null list, empty when nothing qualifies.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList) {
                    if (inAppPurchaseDataList == null || inAppPurchaseDataList.size() == 0) {
                        PnLog.w_out(TAG, "没有查询到已购买的订阅项");
                        iPurchasesResponseListener.onPurchaseResponse(new ArrayList<Purchase>());
                        return;
                    }
                    List<Purchase> purchases = new ArrayList<>();
                    for (InAppPurchaseData inAppPurchaseData : inAppPurchaseDataList) {
                        PnLog.d_out(TAG, "查询到的订阅项：" + ((InAppPurchaseData) inAppPurchaseData).getProductId() + "  是否处于服务状态：" + inAppPurchaseData.isSubValid());
                        if (inAppPurchaseData.isSubValid()) {
                            Purchase purchase = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(inAppPurchaseData);
                            if (purchase != null) {
                                purchases.add(purchase);
                            } else {
                                PnLog.e_out(TAG, "类的转换发生错误: " + ((InAppPurchaseData) inAppPurchaseData).getProductId());
                            }
                        }
                    }
                    if (purchases.size() > 0) {
                        PnLog.d_out(TAG, "获取到订阅项，size： " + purchases.size());
                        iPurchasesResponseListener.onPurchaseResponse(purchases);
                    } else {
                        PnLog.d_out(TAG, "获取到订阅项，size：0");
                        iPurchasesResponseListener.onPurchaseResponse(new ArrayList<Purchase>());
                    }
                }
            });
        } else {
            try {
                // The Google path replaces a null result with an empty list and closes the
                // connection after the listener has run.
                final BillingManager mBillingManager = new BillingManager(activity, null);
                mBillingManager.querySubscriptions(new IPurchaseResponseListener() {
                    @Override
                    public void onPurchaseResponse(List<Purchase> purchases) {
                        PnLog.d_out(TAG, "查询有效订阅项结束，回调...");
                        if (purchases == null) {
                            purchases = new ArrayList<>();
                        }
                        iPurchasesResponseListener.onPurchaseResponse(purchases);
                        mBillingManager.billingClientEndConnection();
                    }
                });
            } catch (NoClassDefFoundError error) {
                iPurchasesResponseListener.onPurchaseResponse(new ArrayList<Purchase>());
                PnLog.e_out(TAG, "查询有效订阅项时，发生错误：");
                error.printStackTrace();
            }
        }


    }

    /**
     * @param activity
     */
    public static void queryPendingTransaction(Activity activity) {
        requireActivity(activity,"queryPendingTransaction(activity)");
        PnLog.d_out(TAG,"queryPendingTransaction(" + activity.toString() + ")");

        // CN builds have no pending store orders to recover, so nothing is queried and no
        // broadcast is sent.
        if (PnUtils.isCN()) {
            PnLog.d_out(TAG,"queryPendingTransaction()--> 国内包，无需查询未完成订单");
            return;
        }

        // The cached product broadcast is sent before Api.onRePurchases, so a receiver that starts
        // a payment for it runs alongside the pending-purchase recovery.
        testExchange();

        Api.onRePurchases(activity);
    }

    /**
     * 若存在缓存的productid，发送请求支付广播
     */
    private static void testExchange() {
        PnLog.d_out(TAG, "testExchange()");
        try {

            // "privateProductIdFlag" holds at most one product id; an empty value means nothing is
            // waiting.
            String productId = (String) PnSP.get("privateProductIdFlag", "");
            PnLog.d_out(TAG, "productid: " + productId);
            if (!TextUtils.isEmpty(productId)) {
                Intent localintent = new Intent("PnSDKRequestPaymentNotification");
                localintent.putExtra("productid", productId);
                // Limiting the broadcast to the app's own package keeps it from reaching receivers
                // in other apps.
                localintent.setPackage(PnApplication.mPnApplication.getPackageName());
                PnApplication.mPnApplication.sendBroadcast(localintent);
                // The flag is removed only after the broadcast is sent, so each cached id is
                // announced once; if sending throws, the id stays cached for the next call.
                PnSP.remove("privateProductIdFlag");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示带extra的广告
     *
     * @param activity
     * @param extraMap 扩展参数
     */
    public static void showAdWithExtra(final Activity activity, Map extraMap) {
        if (activity == null) {
            PnLog.e_out(TAG, "showAdWithExtra(activity , extraMap) , activity does not allow null检查代码！");
            return;
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "showAdWithExtra(%s , %s)", activity.toString(), extraMap));

        // CN builds use only the CSJ network and always return from this block; both the app id
        // and unit id configs must be non-empty, and any failure is logged rather than thrown.
        // extraMap, including "debug", is ignored on this path.
        if (PnUtils.isCN()) {
            try {
                String csjAppId = PnConfigParameterUtil.getConfig("csj_appid");
                String csjUnitId = PnConfigParameterUtil.getConfig("csj_unitid");
                if (!TextUtils.isEmpty(csjAppId) && !TextUtils.isEmpty(csjUnitId)) {
                    try {
                        PnLog.d(TAG, "存在CSJ配置,调用穿山甲广告");
                        CSJHelper.getInstance(activity.getApplicationContext()).showAd(activity);
                    } catch (Throwable e) {
                        PnLog.e(TAG, "调用穿山甲广告错误:");
                        e.printStackTrace();
                    }
                } else {
                    PnLog.w(TAG, "穿山甲广告配置缺失，不执行穿山甲广告");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        // The key is looked up by resource name at runtime; the block reads it through getString,
        // so the "pn_applovin_sdk_key" string resource must exist in the app.
        String appLovinKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key", "string"));

        if (TextUtils.isEmpty(appLovinKey)) {
            PnLog.e(TAG, "appLovinKey缺少配置，不显示广告！");
            return;
        }

        // Any "debug" value whose text is not exactly "false" opens the AppLovin debug screen
        // instead of an ad: Boolean.FALSE gives "false" and shows the ad, while "0", "no" or
        // Boolean.TRUE open the debug screen.
        if (extraMap != null && extraMap.containsKey("debug")) {
            try {
                if (!TextUtils.equals(String.valueOf(extraMap.get("debug")), "false")) {
                    PnLog.d_out(TAG, "AppLovin打开debug页面");
                    AppLovinHelper.getInstance(activity).showDebugAd(activity);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        try {
            // Failures while showing the ad are only printed; the caller gets no error signal.
            AppLovinHelper.getInstance(activity).showAd();
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * 账号事件追踪
     */
    public static void trackAccount(final String accID, final Map extraMap) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "trackAccount(%s, %s)", accID, extraMap));
        // The WebView is built inside a Runnable handed to JsUtils.executeMain, because Android
        // WebViews must be created and used on the main thread. The view uses the application
        // context, so it does not hold a reference to any Activity.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "执行track_account.html");
                PnWebView view = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        JSONObject jsonObject;
                        if (extraMap == null){
                            jsonObject = new JSONObject();
                        }else{
                            jsonObject= new JSONObject(extraMap);
                        }
                        String data = "";
                        try {
                            jsonObject.put("openid", accID);
                            data = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PnLog.d(TAG, "track_account.html参数:" + data);
                        this.setPageData(data);
                    }
                };
                // The page reaches native code through the "PnSDKNative" object; JsApi gets null
                // for its second argument here.
                view.addJavascriptInterface(new JsApi(view, null), "PnSDKNative");

                view.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/track_account.html");
            }
        });
    }

    /**
     * 内购事件追踪
     */
    public static void trackTransaction(Activity activity, final String skuId, final String channelTransID, final float amount, final String currencyCode) {
        // Checked here as well as in the six-argument overload, so an unsigned call logs the
        // warning and returns before delegating.
        if (!Api.isSigned()) {
            PnLog.w_out(TAG, "trackTransaction()：用户没登录，return.");
            return;
        }
        PnLog.d_out(TAG, "trackTransaction()，不使用扩展参数");
        trackTransaction(activity, skuId, channelTransID, amount, currencyCode, null);
    }

    /**
     * 内购事件追踪
     */
    public static void trackTransaction(Activity activity, final String skuId, final String channelTransID, final float amount, final String currencyCode, final Map trackExtraMap) {
        if (!Api.isSigned()) {
            PnLog.w_out(TAG, "trackTransaction()：用户没登录，return.");
            return;
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "trackTransaction(%s,%s, %s, %s, %s, %s)", activity.toString(), skuId, channelTransID, amount, currencyCode, trackExtraMap));
        // Records the payment through DataHelper first, naming the store as "huawei" on HarmonyOS
        // and "google" everywhere else; the web tracking page runs after that.
        DataHelper.paymentSuccess(activity, skuId, amount, channelTransID, currencyCode, HuaweiHelper.isHarmonyOS() ? "huawei" : "google", "");

        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "执行track_transaction.html");
                PnWebView view = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {

                        JSONObject jsonObject;
                        if (trackExtraMap == null) {
                            jsonObject = new JSONObject();
                        } else {
                            jsonObject = new JSONObject(trackExtraMap);
                        }
                        String data = "";
                        try {
                            // These four keys overwrite any keys with the same names in
                            // trackExtraMap. The float amount is widened to double for
                            // JSONObject.put, so 0.99f is written as 0.9900000095367432.
                            jsonObject.put("orderid", channelTransID);
                            jsonObject.put("product", skuId);
                            jsonObject.put("currency", currencyCode);
                            jsonObject.put("price", amount);
                            data = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PnLog.d(TAG, "track_transaction.html参数:" + data);
                        this.setPageData(data);
                    }
                };
                view.addJavascriptInterface(new JsApi(view, null), "PnSDKNative");

                // Loads the packaged tracking page, which gets its input from onPageData above
                // through setPageData.
                view.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/track_transaction.html");
            }
        });
    }


}
