/*
 * Serves as the SDK's single entry point for the game. It starts hidden web view pages for
 * initialisation, silent sign-in and logout, and it opens PnMainActivity with a "type" extra and a
 * Bundle for payment, navigation, review and login screens. Sign-in and sign-out are dispatched to
 * each provider's helper. Results reach the game as broadcasts limited to this package, not as
 * return values. Login state is read from the "privateSigned" key of PnApplication.tempCache, and
 * re-purchase queries run only while it is "true". Permission requests share waitingGrantlist with
 * the result handlers, and denied or prohibited permissions persist in PnSP as comma-terminated
 * strings.
 */
package com.pn.sdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.baselibrary.overlay.setting.LSettingPage;
import com.pn.sdk.permissions.baselibrary.source.ActivitySource;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.IDeviceIdListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnTemp;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;
import com.tds.tapdb.sdk.TapDB;
import com.tiktok.TikTokBusinessSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    public static String SDK_VER = "2022-12-08 17:00:00"; // PnSDK 版本
    private static final String TAG = "PnSDK Api";

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static Api instance = null;
    /**
     * Time of the last accepted getMultilingualText call in whole seconds. It starts at 0, so the
     * first call always passes the throttle.
     */
    private static long lastGetLanguage = 0;
    /**
     * Shared page host, replaced by both init and muteSignIn. jsLogout builds its own views and
     * leaves this one alone.
     */
    private static PnWebView pnWebView;

    //google用户登录
    public static final String LOGIN_TYPE_GOOGLE = "google";
    /**
     * Provider names that signIn compares against its provider argument and signOut compares
     * against the stored loginType. TextUtils.equals is exact and case-sensitive, so callers must
     * pass these strings verbatim.
     */
    public static final String LOGIN_TYPE_HUAWEI = "huawei";

    public static final String LOGIN_TYPE_ATAUTH = "atauth";
    public static final String LOGIN_TYPE_NTAUTH = "ntauth";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";

    public static final String LOGIN_TYPE_WECHAT = "wechat";

    public static final String LOGIN_TYPE_TAPTAP = "taptap";

    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_SMS = "sms";
    public static final String LOGIN_TYPE_EMAIL = "email";

    /**
     * Receives a PackageManager check result: 0 when granted and -1 when denied, as passed on by
     * the QUERY action and by onRequestPermissionsResult.
     */
    public interface IRequestPermissionResult {
        void onResponseResult(int reponse);
    }
    /**
     * Set by ali() on every atauth sign-in, then used to start the token request.
     */
    AliMobileLoginHelper aliMobileLoginHelper;
    /**
     * Request code passed to ActivityCompat.requestPermissions by the PERMIT action of
     * permission().
     */
    public static final int REQUEST_PERMISSION_CODE = 50001;
    /**
     * Static so that onRequestPermissionsResult can answer the caller of the latest permission()
     * call. Each call overwrites it, so only the most recent caller is notified.
     */
    static IRequestPermissionResult mIRequestPermissionResult;

    /**
     * Action of the in-app broadcast that carries a permission outcome.
     * permissionsBroadcastReceiver filters on it, and onRequestPermissionsResult sends it.
     */
    public static final String REQUEST_PERMISSION_ACTION = "requestPermissions";
    /**
     * Listener of the most recent requestPermissions call, answered by
     * permissionsBroadcastReceiver when the result broadcast arrives.
     */
    private IRequestPermissionsListener requestPermissionsListener;
    /**
     * Permissions still waiting for a grant. isPermissionsGranted(String[]) rebuilds it, and it
     * shrinks as grants are observed.
     */
    private List<String> waitingGrantlist = new ArrayList<>();//未授权的权限

    /**
     * Returns the one shared instance, creating it under the class lock when none exists yet.
     */
    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    /*********************************************
     *  Javascript API
     *********************************************/

    public void getMultilingualText() {
        // Compares whole seconds, so calls within the same second are dropped. For example, with
        // lastGetLanguage 100 and now 100, the difference is 0 and the call returns early. With
        // now 101 it passes and stores 101.
        long now = System.currentTimeMillis() / 1000L;
        if (now - lastGetLanguage < 1) {
            PnLog.d(TAG, "getMultilingualText() time < 1s");
            return;
        }
        lastGetLanguage = now;
    }

    /**
     * Sets up the SDK for an activity. Later calls such as payment and signIn depend on state it
     * prepares. The hidden init.html page, bridged to native code as "PnSDKNative", is loaded at
     * once when a device id is already stored, or otherwise only after PnUtils.initDeviceId
     * reports one. WeChat registration, the Firebase token fetch, Tencent setup and AppLovin setup
     * each run only when their own configuration is present.
     */
    public void init(Activity activity) {
        PnLog.d(TAG, String.format(Locale.CHINA, "init(activity)"));

        pnWebView = new PnWebView(activity);
        // A stored tapdbDeviceId means an earlier run already obtained the device id, so the
        // asynchronous lookup below can be skipped.
        String temp_tapdbDeviceId =String.valueOf(PnSP.get("tapdbDeviceId",""));

        // Runs before the page loads, so WeChat is registered whichever branch is taken below.
        initWechat();

        if(!TextUtils.isEmpty(temp_tapdbDeviceId)){

            PnLog.d(TAG,"执行初始化init.html,tapdbDeviceId: " +temp_tapdbDeviceId);
            pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
            pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");

        }else{
            //获取tapdb所需的设备唯一标识
            PnUtils.initDeviceId(activity, new IDeviceIdListener() {
                @Override
                public void onDeviceId(String id) {
                    PnLog.d(TAG, "init()>> onDeviceId() id:" + id);

                    if (TextUtils.isEmpty(id)) {
                        PnLog.e(TAG,"没有获得到deviceId");
                    }

                    //执行初始化逻辑
                    JsUtils.executeMain(new Runnable() {
                        @Override
                        public void run() {
                            PnLog.d(TAG,"执行初始化init.html");
                            pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
                            pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");
                        }
                    });
                }
            });
        }

        //获取Firebase token并保存
        checkNewestFirebaseToken();

        //初始化TencemtHelper
        if (TencentHelper.hasTencent()) {
            // Skipped when TencentHelper.hasTencent reports no configuration, so QQ sign-in later
            // logs a missing-configuration error instead of calling the helper.
            TencentHelper.init(activity);
        }

        //初始化 AppLovinSdk
        String appLovinSdkKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier(
                "pn_applovin_sdk_key", "string"));
        // An empty pn_applovin_sdk_key resource means AppLovin is not used, and its helper is
        // never touched.
        if (!TextUtils.isEmpty(appLovinSdkKey)) {
            // Catching Throwable covers linkage errors such as NoClassDefFoundError as well as
            // exceptions, so an AppLovin failure only logs and init carries on.
            try {
                PnLog.d(TAG, "存在AppLovinSDK配置");
                AppLovinHelper.getInstance(activity);
            } catch (Throwable t) {
                PnLog.e(TAG, "初始化AppLovinSdk错误:");
                t.printStackTrace();
            }
        } else {
            PnLog.d(TAG, "appLovinKey is empty,Do not initialize AppLovinSdk.");
        }

    }

    /**
     * Performs sign-in without the login UI. It replaces the shared web view and loads main.html
     * with the page data {"mute":true}. If building the JSON fails, the page data stays an empty
     * string and the page loads anyway.
     */
    public void muteSignIn(Activity activity) {

        PnLog.d(TAG, "muteSigin()");

        String muteParams = "";
        JSONObject object = new JSONObject();
        try {
            object.put("mute", true);
            muteParams = object.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        PnLog.d(TAG, "静默登录main.html,params:" + muteParams);

        // Discards the web view created by init, so the shared field now points at the main.html
        // host.
        pnWebView = new PnWebView(activity);
        pnWebView.setPageData(muteParams);
        pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
        pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/main.html");
    }

    /**
     * Opens the payment screen only for a signed-in user. Otherwise it shows the translated
     * ERROR_NOT_LOGIN message, sends the extras-free failure broadcast and returns without
     * starting any activity.
     */
    public void payment(final Activity activity, final String productid, final String pricepoint,
                        final String orderid, final Map exparams) {
        PnLog.d(TAG, String.format(Locale.CHINA, "payment(activity,%s, %s, %s, %s)",
                productid, pricepoint, orderid, exparams));

        if(!isSigned()){
            PnLog.d(TAG,"充值需要登录账号");
            PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");
            sendPaymentFailedBroadcast();
            return;
        }

        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "payment");
        Bundle bundle = PnFragmentParamsHelper.getPaymentParmas(productid,
                pricepoint, orderid, exparams);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    //充值失败时，给游戏发送通知
    public void sendPaymentFailedBroadcast() {
        // Uses the same action as sendPaymentEndBroadcast but adds no extras, so a receiver can
        // tell failure from completion by the missing productid.
        PnLog.e(TAG, "充值失败(取消或者异常)，发送广播通知游戏");
        Intent intent = new Intent("PnSDKPaymentNotification");
        // setPackage restricts delivery to receivers inside this application's own package.
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    //支付结束时，给游戏发送通知
    public void sendPaymentEndBroadcast(String productid, String nonce, String orderid,
                                        String transactionid) {
        PnLog.v(TAG,
                String.format(Locale.CHINA, "充值结束，发送广播 sendPaymentEndBroadcast(%s,%s,%s,%s)",
                        productid, nonce, orderid, transactionid));
        // Carries the four identifiers as string extras. Any of them may be null, since none are
        // checked here.
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", productid);
        intent.putExtra("nonce", nonce);
        intent.putExtra("orderid", orderid);
        intent.putExtra("transactionid", transactionid);
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    /**
     * Opens PnMainActivity with the controller as its type and a Bundle built from all five
     * navigation values.
     */
    public void navigate(Activity activity, String controller, String id, String name, String index,
                         Map map) {
        PnLog.d(TAG, String.format(Locale.CHINA, "navigate(activity,%s, %s, %s, %s, %s)",
                controller, id, name, index, map));
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", controller);
        Bundle bundle = PnFragmentParamsHelper.getNavigateParams(controller, id, name, index, map);
        intent.putExtra("bundle", bundle);

        activity.startActivity(intent);
    }

    /**
     * The controller only selects the activity type. Unlike navigate, the bundle is built from id,
     * name, index and map without it.
     */
    public void appReview(Activity activity, String controller, String id, String name, String index,
                         Map map){

        PnLog.d(TAG, String.format(Locale.CHINA, "appReview(activity,%s, %s, %s, %s, %s)",
                controller, id, name, index, map));

        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", controller);
        Bundle bundle = PnFragmentParamsHelper.getAppReviewParams(id,name,index,map);
        intent.putExtra("bundle", bundle);

        activity.startActivity(intent);

    }

    /**
     * Opens a service page. The exact service string "URL" is handled in place by
     * PnSDK.showWebContent. Every other service opens PnMainActivity with a bundle built from
     * controller, service and map.
     */
    public void navigate(Activity activity, String controller, String service, Map map) {
        PnLog.d(TAG, String.format(Locale.CHINA, "navigate(activity,%s, %s, %s)", controller,
                service, map));
        // 跳转到服务页面
        // URL类型直接打开附加参数中的url

        if (TextUtils.equals(service, "URL")) {

            // A missing map or missing url key only logs and returns, so the caller gets no
            // signal.
            if (map == null || !map.containsKey("url")) {
                PnLog.e(TAG, "navigate>> 传入URL类型，但是附加参数缺少url配置，return!");
                return;
            }
            // The value is cast to String, so a non-string url value would throw
            // ClassCastException here.
            String url = (String) map.get("url");

            if (TextUtils.isEmpty(url)) {
                PnLog.e(TAG, "navigate>> 传入URL类型，但是附加参数url为空，return!");
                return;
            }

            PnLog.d(TAG, "navigate>> 传入URL类型,附加参数url: " + url);

            PnSDK.showWebContent(activity, url);
            return;
        }

        Bundle bundle = PnFragmentParamsHelper.getServiceParams(controller, service, map);

        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", controller);
        intent.putExtra("bundle", bundle);

        activity.startActivity(intent);
    }

    //主动请求登录
    public void requestLogin(Activity activity, String title, String subtitle, String message){
        // The title argument is logged in the provider slot, and none of title, subtitle or
        // message is checked for empty values.
        PnLog.d_out(TAG,"signIn: 请求登录, provider=" +title);

        // The same string is used both as the activity type and as the controller inside the
        // bundle.
        String requestController = "requestLogin";

        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", requestController);

        Bundle bundle = PnFragmentParamsHelper.getRequestLoginParams(requestController,title,subtitle,message);
        intent.putExtra("bundle", bundle);

        activity.startActivity(intent);
    }

    /**
     * Unless loginMode is "bind", FLAG_ACTIVITY_SINGLE_TOP is set, so a PnMainActivity already on
     * top receives the intent instead of a new instance stacking up. No bundle is attached; the
     * mode travels in "extra".
     */
    public void requesSmstLogin(Activity activity, String loginMode) { // 登录方式 bind: 绑定
        PnLog.d(TAG, String.format(Locale.CHINA, "requesSmstLogin(activity,%s)", loginMode));
        Intent intent = new Intent(activity, PnMainActivity.class);
        if(!TextUtils.equals(loginMode,"bind")){
            PnLog.d(TAG,"not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        intent.putExtra("type", "requestSmsLogin");
        intent.putExtra("extra",loginMode);
        activity.startActivity(intent);
    }

    //邮箱登录
    public void requesEmailLogin(Activity activity,String loginMode){
        // Mirrors the SMS path: the same SINGLE_TOP rule for non-"bind" modes, with the type
        // "requestEmailLogin" and the mode in "extra".
        PnLog.d(TAG, String.format(Locale.CHINA, "requesEmailLogin(activity,%s)", loginMode));
        Intent intent = new Intent(activity, PnMainActivity.class);
        if(!TextUtils.equals(loginMode,"bind")){
            PnLog.d(TAG,"not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestEmailLogin");
        intent.putExtra("extra", loginMode);
        activity.startActivity(intent);

    }



    // 根据provider执行对应的登录
    public void signIn(Activity activity, String provider, String extra, ILoginListener loginListener) {
        // Provider names are checked in separate if blocks rather than else-if. A string can equal
        // only one constant, so at most one branch runs. An unknown or misspelled provider matches
        // nothing and the listener is never called, so callers waiting on it will wait
        // indefinitely.
        PnLog.d_out(TAG, "signIn: 开始登录, provider=" + provider);

        if (TextUtils.isEmpty(provider)) {
            PnLog.w_out(TAG, "signIn: provider参数为空，已终止");
            return;
        }

        if (TextUtils.equals(provider, LOGIN_TYPE_FACEBOOK)) {
            PnLog.d_out(TAG, "signIn: 调用Facebook登录");
            FacebookHelper.getInstance().login(activity, loginListener);
        }

        if (TextUtils.equals(provider, LOGIN_TYPE_GOOGLE)) {
            PnLog.d_out(TAG, "signIn: 调用Google登录");
            GoogleHelper.getInstance().signIn(activity, extra, loginListener);
        }
        if (TextUtils.equals(provider, LOGIN_TYPE_HUAWEI)) {
            // Huawei sign-in runs only on HarmonyOS. Elsewhere it only logs, and loginListener
            // receives no result.
            if (HuaweiHelper.isHarmonyOS()) {
                PnLog.d_out(TAG, "signIn: 调用华为登录");
                HuaweiLoginHelper.getInstance(activity).SignInIdToken(activity, loginListener);
            } else {
                PnLog.e_out(TAG, "signIn: 非鸿蒙系统，不支持华为登录");
            }
        }
        if(TextUtils.equals(provider,LOGIN_TYPE_WECHAT)){
            PnLog.d_out(TAG,"signIn: 调用微信登录");
            WechatHelper.requestWxLogin(activity,"login",loginListener);
        }
        if(TextUtils.equals(provider,LOGIN_TYPE_ATAUTH)){
            PnLog.d_out(TAG,"signIn: 调用阿里一键登录");
            // The listener is handed to ali(), which returns without calling it when atauth_key is
            // missing.
            ali(activity,loginListener);
        }
        if(TextUtils.equals(provider,LOGIN_TYPE_NTAUTH)){
            PnLog.d_out(TAG,"signIn: 调用网易一键登录");

            // A null instance means Netease quick login is unavailable; nothing runs and the
            // listener is not called.
            if (NeteaseQuicklogin.getInstance(activity) != null) {
                NeteaseQuicklogin.getInstance(activity).login(loginListener);
            }
        }
        if(TextUtils.equals(provider,LOGIN_TYPE_TAPTAP)){
            PnLog.d_out(TAG,"signIn: 调用TapTap登录");
            TapHelper.login(activity,loginListener);
        }
        if(TextUtils.equals(provider,LOGIN_TYPE_QQ)){
            PnLog.d_out(TAG,"signIn: 调用QQ登录");
            if(TencentHelper.hasTencent()){
                TencentHelper.login(activity,loginListener);
            }else{
                PnLog.e_out(TAG,"signIn: 缺少qq_appid配置");
            }
        }
        if(TextUtils.equals(provider,LOGIN_TYPE_SMS)){
            PnLog.d_out(TAG,"signIn: 调用短信登录");
            // The extra argument becomes the SMS login mode, so "bind" here decides whether
            // SINGLE_TOP is set.
            requesSmstLogin(activity,extra);
        }

        if(TextUtils.equals(provider,LOGIN_TYPE_EMAIL)){
            PnLog.d_out(TAG,"signIn: 调用邮箱登录");
            requesEmailLogin(activity,extra);
        }
    }

    //退出登录
    public void signOut(Activity activity) {
        // Local session data is cleared first. Then analytics users are reset, the provider
        // matching the stored loginType is signed out, and the passport broadcast goes out. The
        // logout and init pages are reloaded last.
        PnLog.d(TAG, "signOut()");

        PnSP.remove("jwt");

        //删除登录状态
        PnTemp.remove("privateSigned");

        // TapDB takes precedence; the TapSDK user is cleared only when TapDB cannot be
        // initialised, so at most one of the two is reset.
        if(DataHelper.canInitTapDB()){

            PnLog.d(TAG,"signOut()>> TapDB.clearUser()");
            TapDB.clearUser();
        }else if(TapHelper.canInitTapSDK()){
            PnLog.d(TAG,"signOut()>> TapHelper.clearUser()");
            TapHelper.clearUser();
        }

        if (DataHelper.hasTikTokConfig()) {
            PnLog.d(TAG,"has tiktok,TikTokBusinessSdk账户登出");
            // Any Throwable from TikTok logout, including missing classes, is only printed so that
            // sign-out continues.
            try {
                TikTokBusinessSdk.logout();
            }catch (Throwable t){
                t.printStackTrace();
            }

        }

        // loginType is written elsewhere and is expected to hold one of the LOGIN_TYPE constants.
        // Values such as "sms", "email" and "atauth" reach no branch and are simply removed.
        String mLoginType = (String) PnSP.get("loginType", "");

        if (!TextUtils.isEmpty(mLoginType)) {
            if (TextUtils.equals(mLoginType, LOGIN_TYPE_GOOGLE)) {
                GoogleHelper.getInstance().signOut(activity);
            } else if (TextUtils.equals(mLoginType, LOGIN_TYPE_HUAWEI)) {
                if (HuaweiHelper.isHarmonyOS()) {
                    HuaweiLoginHelper.getInstance(activity).signOut();
                }
            } else if (TextUtils.equals(mLoginType, LOGIN_TYPE_FACEBOOK)) {
                FacebookHelper.getInstance().logout();
            }else if(TextUtils.equals(mLoginType,LOGIN_TYPE_WECHAT)){
                //微信无需退出操作
            }else if(TextUtils.equals(mLoginType,LOGIN_TYPE_TAPTAP)){
                TapHelper.logout();
            }else if(TextUtils.equals(mLoginType,LOGIN_TYPE_QQ)){
                if(TencentHelper.hasTencent()){
                    TencentHelper.logout(activity);
                }
            }else if (TextUtils.equals(mLoginType, LOGIN_TYPE_NTAUTH)){

                // For Netease, sign-out prefetches the mobile number instead of logging out,
                // readying the next quick login.
                if(NeteaseQuicklogin.getInstance(activity)!=null){
                    NeteaseQuicklogin.getInstance(activity).prefetchMobileNumber();
                }

            }
            // Removed only when a value existed, after the matching provider's sign-out call.
            PnSP.remove("loginType");
        }

        //PnSDKPassportNotification广播--退出登录
        Intent intent = new Intent("PnSDKPassportNotification");
        // Passport broadcast with no extras; receivers in this package treat its arrival as the
        // logout event.
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);

        //resetUser
        jsLogout();    //加载logout和init页面

        PnMessage.showMessageTranslate("BYE");

        // Only for this app id, the process is ended right after the farewell message call.
        // Nothing after this point runs, and the app has to be started again.
        if(PnUtils.getAppId().equals("2091031")){
            PnLog.d(TAG,"signOut()>> AppId:2091031,强制重启app");
            //结束当前进程
            Process.killProcess(Process.myPid());

        }

    }
    //重置
    private void jsLogout(){

        // Builds two fresh web views on the application context, one loading logout.html and one
        // loading init.html, each with its own JsApi bridge named "PnSDKNative". Their onPageData
        // is overridden to do nothing, and this code keeps no reference to either view.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {

                PnLog.d(TAG,"jsLogout()");
                PnWebView  logoutWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {

                    }
                };

                logoutWebView.addJavascriptInterface(new JsApi(logoutWebView,null),"PnSDKNative");
                logoutWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/logout.html");

                PnWebView  initWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {

                    }
                };
                initWebView.addJavascriptInterface(new JsApi(initWebView,null),"PnSDKNative");
                initWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");

            }
        });

    }

    //是否登录
    public static boolean isSigned() {
        // A null cache means no login has completed in this process. Only the exact string "true"
        // counts as signed in; for example, "false", "1" or "TRUE" all return false.
        if(PnApplication.tempCache==null){
            PnLog.d(TAG,"临时缓存为null,没有完成登录。");
            return false;
        }
        String privateSigned = PnApplication.tempCache.get("privateSigned");
        if(TextUtils.isEmpty(privateSigned)){
            PnLog.d(TAG,"未登录状态。");
            return false;
        }

        if(TextUtils.equals(privateSigned,"true")){
            PnLog.d(TAG,"已登录状态。");
            return true;
        }else{
            PnLog.d(TAG,"未登录。");
            return false;
        }

    }

    // 获取Firebase token，并保存到本地
    public void checkNewestFirebaseToken() {
        // The token arrives asynchronously and is stored under firebaseToken in PnSP. A failed
        // task is only logged. The Throwable catch covers Firebase being absent or not
        // initialised, so init continues either way.
        try {

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        PnLog.d(TAG, "Firebase获取token失败: " + task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    PnLog.d(TAG, "Firebase获取token: " + token);
                    PnSP.put("firebaseToken", token);
                }
            });
        }catch (Throwable t){
            PnLog.w(TAG,"Firebase获取token发生错误：");
            t.printStackTrace();
        }

    }

    public void facebookFeedWithImage(Activity activity,Bitmap bitmap,final IFeedListener feedListener){
        // Delegates directly, so the listener is answered by FacebookHelper alone.
        FacebookHelper.getInstance().facebookFeedWithImage(activity,bitmap,feedListener);
    }

    public static void onRePurchases(Activity activity){
        // Checks for unfinished orders, but only when signed in.
        PnLog.d(TAG, "查询未完成订单...");
        if(!isSigned()){
            PnLog.w(TAG,"未登录，退出查询未完成订单!");
            return;
        }
        excuteRePurchases(activity);
    }

    //onPurchases延迟3秒 补单机制
    public static void onRePurchasesDelayed(Activity activity){
        PnLog.d(TAG,"延迟补单>>3秒后执行查询补单");
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread. Foreground state and login are checked
        // when the 3000 ms delay ends, not when it is scheduled.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if ( PnApplication.isForground) {

                    if(isSigned()){

                        PnLog.d(TAG,"延迟补单>>延迟了3秒并且应用活跃于前台，执行查询补单。");
                        excuteRePurchases(activity);
                    }else{
                        PnLog.d(TAG,"延迟补单>>未登录状态，不执行补单!");
                    }

                }else{
                    PnLog.d(TAG,"延迟补单>>延迟了3秒，但是应用已经退到后台，不执行查询补单。");
                }

            }
        }, 3000);
    }

    /**
     * HarmonyOS devices are checked through Huawei IAP and all others through Google Play Billing.
     * Either way, a purchase needing completion produces a PnSDKRequestPaymentNotification
     * broadcast carrying its productid, and the game is expected to react to it.
     */
    private static void excuteRePurchases(Activity activity){
        PnLog.d(TAG,"执行查询补单");
        if(HuaweiHelper.isHarmonyOS()){

            HuaweiIAPHelper.getInstance().getPendingTransaction(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> datas) {

                    // A null or empty list means nothing is pending, and no broadcast is sent.
                    if(datas==null || datas.size()==0){
                        PnLog.d(TAG,"查询补单>> 没有查询到未消费的商品");
                        return;
                    }

                    // Only the first pending item is examined. Any others wait for a later query.
                    InAppPurchaseDataMy data = datas.get(0);

                    String productId = data.getProductId();
                    if(TextUtils.isEmpty(productId)){
                        PnLog.e(TAG,"查询补单>> productid is empty, return!");
                        return;
                    }
                    PnLog.d(TAG,"查询补单>> 查询到存在未消费的商品: " +productId +" consumptionState: "+data.getConsumptionState());

                    //需要补单
                    if(data.getConsumptionState() == 0){
                        PnLog.d(TAG,"查询补单>> 需要补单的购买项："+productId);

                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productId);
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);  //PnSDKRequestPaymentNotification广播

                    }
                }
            });

        }else{

            try{
                // A new BillingManager is created for every query, with a null second argument.
                BillingManager mBillingManager = new BillingManager(activity,null);
                mBillingManager.queryUnacknowlegePurchase(new IPurchaseResponseListener() {
                    @Override
                    public void onPurchaseResponse(List<Purchase> purchases) {

                        PnLog.d(TAG, "查询补单>> billingManager: "+mBillingManager.toString());
                        // The connection is ended as soon as the response arrives, before the
                        // purchases are examined, so this manager is used for exactly one query.
                        mBillingManager.billingClientEndConnection();

                        if(purchases == null || purchases.size() == 0){
                            PnLog.d(TAG,"查询补单>> 没有查询到未确认的购买项");
                            // With nothing unacknowledged, no re-purchase can be in progress, so
                            // the shared list of orders being repaid is reset.
                            BillingManager.repayOrderIdList.clear();
                            return;
                        }

                        String orderId;
                        String productId;
                        int state;
                        // Filters unacknowledged purchases and broadcasts the first eligible one,
                        // then returns. Remaining eligible purchases are handled by later queries
                        // once this one is acknowledged.
                        for (Purchase purchase:purchases){
                            if(purchase ==null)
                                continue;

                            //只处理[PURCHASED]: 1 状态商品补单,[PENDING]: 2状态不进行纠错补单.
                            state = purchase.getPurchaseState();
                            // Only PURCHASED items are repaid; for example, a PENDING purchase is
                            // logged and skipped.
                            if(state != Purchase.PurchaseState.PURCHASED){  // 1==PURCHASED
                                PnLog.w(TAG,"查询补单>> 过滤未支付购买项："+purchase.getProducts().toString()
                                        +" 状态："+state);
                                continue;
                            }

                            String orderJson = purchase.getOriginalJson();
                            orderId = purchase.getOrderId();

                            JSONObject jsonObject = null;
                            productId ="";
                            try {
                                PnLog.d(TAG,"查询补单>> 解析购买项JSON数据:"+orderJson);
                                jsonObject = new JSONObject(orderJson);
                                // productId always comes from the original JSON. orderId falls
                                // back to the JSON's orderId only when getOrderId returned an
                                // empty value.
                                productId =jsonObject.optString("productId","");

                                if(TextUtils.isEmpty(orderId)){
                                    orderId = jsonObject.optString("orderId","");
                                }

                            } catch (JSONException e) {
                                PnLog.e(TAG,"查询补单>> 解析购买项JSON数据发生错误：");
                                e.printStackTrace();
                            }
                            // Also catches a JSON parse failure, since productId was reset to ""
                            // before parsing and stays empty.
                            if(TextUtils.isEmpty(productId)){
                                PnLog.e(TAG,"查询补单>> 购买项id为null，skip");
                                continue;
                            }

                            // An order already in the finish flow of JsApi must not trigger a
                            // second payment request.
                            if(JsApi.isProcessedTransactionId(orderId)){
                                PnLog.w(TAG,"查询补单>> 该订单已进入finish处理流程，跳过补单广播: "+orderId);
                                continue;
                            }

                            //判断当前订单是否正在进行购买
                            if(!TextUtils.isEmpty(BillingManager.mPurchasingOrderId)){

                                if(TextUtils.equals(orderId,BillingManager.mPurchasingOrderId)){

                                    PnLog.w(TAG,"购买任务未结束，不执行补单相关操作。");
                                    continue;
                                }
                            }

                            //判断当前订单是否在补单流程中
                            if(BillingManager.repayOrderIdList.contains(orderId)){
                                PnLog.w(TAG,"该订单正在执行补单...skip。");
                                continue;
                            }

                            PnLog.d(TAG,"查询补单>> 发起补单: "+productId);
                            Intent intent = new Intent("PnSDKRequestPaymentNotification");
                            intent.putExtra("productid", productId);
                            // exchange=true marks this as a Google re-purchase; the Huawei path
                            // leaves it out.
                            intent.putExtra("exchange", true);
                            intent.setPackage(PnApplication.mPnApplication.getPackageName());
                            PnApplication.mPnApplication.sendBroadcast(intent); //PnSDKRequestPaymentNotification广播
                            // Returns after the first broadcast, so the summary log below appears
                            // only when every purchase was filtered out.
                            return;
                        }
                        PnLog.d(TAG,"查询补单>> 没有可执行补单的未确认购买项");
                    }
                });

            }catch (NoClassDefFoundError ex){
                PnLog.e(TAG, "BillingManager init error.");
                ex.printStackTrace();
            }

        }
    }


    //private APIs

    /**
     *
     * ali 一键登录
     */
    private void ali(final Context context,final ILoginListener loginListener){

        // Without atauth_key the listener is never called and the method returns silently to
        // signIn.
        String atauth_key = PnConfigParameterUtil.getConfig("atauth_key");

        PnLog.d(TAG,"阿里一键登录>> atauth_key: "+atauth_key);

        if(TextUtils.isEmpty(atauth_key)){
            PnLog.e(TAG,"阿里一键登录>> atauth_key is empty , return!");
            return;
        }

        // The same key is read again by getAliAuthSdkinfo and passed in as SDK info.
        aliMobileLoginHelper = AliMobileLoginHelper.getInstance(context,new TokenResultListener() {
            // 成功回调
            @Override
            public void onTokenSuccess(String jsonStr) {
                PnLog.d(TAG,"阿里一键登录>> onTokenSuccess()>> get mobile login token !");
                // An empty token is dropped without calling the listener, so the caller receives
                // neither success nor failure.
                if (TextUtils.isEmpty(jsonStr)) {
                    PnLog.e(TAG, "get mobile login token is empty ,return!");
                    return;
                }

                // On success the login token (AliMobileLoginHelper) is passed as the second argument, and
                // the remaining fields are empty strings.
                loginListener.onLoginResult(true, jsonStr, "", "", "");
            }

            // 失败回调
            @Override
            public void onTokenFailed(String apiResultStr) {

                if (!TextUtils.isEmpty(apiResultStr)) {
                    PnLog.d(TAG, "阿里一键登录>> onTokenFailed()>> get mobile login failed !" + apiResultStr);
                } else {
                    PnLog.d(TAG, "阿里一键登录>> onTokenFailed()>> get mobile login failed !");
                }


                // Failure is reported to the listener first; the user message is shown afterwards
                // on the JsUtils.executeMain path.
                loginListener.onLoginResult(false, "", "", "", "");

                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {

                        // A message derived from the result string takes precedence. Only when it
                        // is empty does the fixed "restart the game" text appear. The context is
                        // cast to Activity when it is one; otherwise null is passed.
                        String msg = AliMobileLoginHelper.getErrorMsg(apiResultStr);
                        PnLog.d(TAG, "ali tokenResultListener>> onTokenFailed: " + msg);

                        if (!TextUtils.isEmpty(msg)) {

                            if (context instanceof Activity) {
                                PnMessage.showMessage((Activity) context, msg);
                            } else {
                                PnMessage.showMessage(null, msg);
                            }
                            return;
                        }
                        if (context instanceof Activity) {
                            PnMessage.showMessage((Activity) context, "一键登录失效，重启游戏");
                        } else {
                            PnMessage.showMessage(null, "一键登录失效，重启游戏");
                        }
                    }
                });
            }
        },getAliAuthSdkinfo());

        PnLog.v(TAG,"阿里一键登录>>  --start--");

        // Starts the token request using the screen orientation of the context and two empty
        // strings as the remaining arguments.
        aliMobileLoginHelper.getLoginToken(PnUtils.getScreenOrientation(context),"","");
    }
    /**
     * 阿里一键登录相关参数
     *
     */
    public static  String getAliAuthSdkinfo(){

        // Returns the configured key, or "" after logging when none is configured.
        String atauth_key = PnConfigParameterUtil.getConfig("atauth_key");

        if(TextUtils.isEmpty(atauth_key)) {
            PnLog.e(TAG,"阿里一键登录>> 缺少atauth_key配置!");
            return "";
        }

        PnLog.d(TAG,"阿里一键登录>> sdkInfo: "+atauth_key);
        return atauth_key;

    }

    /**
     * 检查是否注册微信，注册微信
     *
     */
    private void initWechat(){

        // WeChat is registered only when an app id is configured; otherwise WeChat sign-in runs
        // without prior registration.
        String wechatAppId = WechatHelper.getAppId();

        if(!TextUtils.isEmpty(wechatAppId)){
            PnLog.d(TAG,"初始化微信。");
            WechatHelper.regToWx(PnApplication.mPnApplication);
        }
    }

    //权限申请===========================================================================

    //权限申请
    public void requestPermissions(Activity activity, IRequestPermissionsListener listener, String bookmark, boolean isNecessary, String... permissions){

        // Declared permissions are kept and normal ones dropped. An empty result fails at once.
        // Permissions already granted succeed at once. Otherwise the receiver is registered and
        // PnMainActivity is asked for the rest. For example, with CAMERA and INTERNET both
        // declared, INTERNET is dropped as normal. If CAMERA is not granted, waitingGrantlist
        // becomes [CAMERA] and the request activity opens.
        PnLog.d(TAG,String.format(Locale.CHINA,"requestPermission(activity, %s , permissions)",bookmark));

        List<String> checkPermissionsList=PnUtils.checkPermissions(activity,permissions);//判断权限是否在Manifest文件中注册

        List<String> notNormalPermissionsList=PnUtils.excludeNormalPermissions(checkPermissionsList);//剔除系统默认权限

        //没有注册，直接返回错误
        if(notNormalPermissionsList == null || notNormalPermissionsList.size()==0){

            PnLog.e(TAG,"请求的权限没有在AndroidManifest.xml中声明,return!");
            // Fails before any receiver is registered, so nothing is left to unregister.
            listener.onFailed();
            return;
        }

        int permission_count = notNormalPermissionsList.size();

        String[] existPermissionsArray = new String[permission_count];

        //方便debug
        notNormalPermissionsList.toArray(existPermissionsArray);
        // Only builds a log line; the loop has no effect on the result.
        StringBuffer sb = new StringBuffer();

        if(permission_count > 0){

            for(int i=0;i< permission_count;i++){
                sb.append(existPermissionsArray[i]).append(" ");
            }
            PnLog.d(TAG,"existPermissionsArray: "+sb.toString());
        }

        // Besides answering, this call replaces waitingGrantlist with only the permissions still
        // ungranted, and the request below reads that list.
        boolean isSuccess =isPermissionsGranted(existPermissionsArray);

        if(isSuccess){
            PnLog.d(TAG,"权限已授予");
            listener.onSuccess();
            return;
        }
        //先注册广播
        this.requestPermissionsListener = listener;
        IntentFilter intentFilter = new IntentFilter(REQUEST_PERMISSION_ACTION);

        // On Android 13 and later, receivers registered at runtime must declare export status.
        // RECEIVER_NOT_EXPORTED keeps this one private to the app; older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //android 13
            PnApplication.mPnApplication.registerReceiver(permissionsBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            PnApplication.mPnApplication.registerReceiver(permissionsBroadcastReceiver, intentFilter);
        }

        //封装
        String[] realPermissionsArray= new String[waitingGrantlist.size()];
        waitingGrantlist.toArray(realPermissionsArray);

        toRequestPermissions(activity,isNecessary, bookmark,realPermissionsArray);
    }

    //封装Intent跳转临时界面
    public void toRequestPermissions(Activity activity, boolean isNecessary, String bookmark,String[] realPermissionsArray){

        // The type value "permisssion" must stay exactly as written, because it is the type string
        // PnMainActivity receives. The permission names, the isNecessary flag and the bookmark
        // travel as separate extras.
        Intent intent = new Intent(activity,PnMainActivity.class);
        intent.putExtra("type","permisssion");
        intent.putExtra("permissionsName", realPermissionsArray);   //权限
        intent.putExtra("isNecessary",isNecessary);  //是否必要
        intent.putExtra("extra",bookmark);    // 参数

        activity.startActivity(intent);
    }

    /**
     * A responseCode of 0 means success; any other value, including the -1 default for a missing
     * extra, means failure. The receiver unregisters itself after every broadcast, even one with a
     * null intent, so each requestPermissions call needs a fresh registration.
     */
    private BroadcastReceiver permissionsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PnLog.d(TAG,"接收权限广播");

            if(intent!=null){
                int requestCode = intent.getIntExtra("responseCode",-1);

                if(requestCode == 0){   //成功的回调
                    if(requestPermissionsListener!=null)
                        requestPermissionsListener.onSuccess();

                }else{  //失败的回调

                   if(requestPermissionsListener!=null)
                       requestPermissionsListener.onFailed();
                }
            }
            context.unregisterReceiver(this);
        }
    };

    public String[] getDeniedPermissionsArray(){
        // Prunes the list as a side effect. Returns null once nothing is left ungranted; otherwise
        // returns a copy of the remaining names.
        if(isPermissionsGranted()){
            return null;
        }
        String[] array = new String[waitingGrantlist.size()];
        waitingGrantlist.toArray(array);
        return array;
    }

    /**
     * Handles PERMIT, QUERY and SETTING. The callback is stored before the switch, so an unmatched
     * action does nothing yet still replaces the callback of an earlier call.
     */
    public void permission(Activity activity, String action,String permission,IRequestPermissionResult iRequestPermissionResult) {

        PnLog.d(TAG, String.format(Locale.CHINA, "permission(activity , %s , %s)", action, permission));

        if (activity == null) {
            PnLog.e(TAG, "permission>> activity is null, return!检查代码");
            return;
        }

        mIRequestPermissionResult = iRequestPermissionResult;

        switch (action) {
            case "PERMIT":
                PnLog.d(TAG, "请求权限");
                // Returns no result here; the callback is answered later, when
                // onRequestPermissionsResult is called with the outcome.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION_CODE);
                break;
            case "QUERY":
                PnLog.d(TAG, "查询权限状态");
                // QUERY answers synchronously with the PackageManager result, without showing any
                // prompt.
                int ret = ContextCompat.checkSelfPermission(activity, permission);

                //PackageManager.PERMISSION_GRANTED = 0
                //PackageManager.PERMISSION_DENIED = -1
                iRequestPermissionResult.onResponseResult(ret);
                break;
            case "SETTING":
                PnLog.d(TAG, "跳转设置页面");
                // Opens the settings page through LSettingPage wrapped around the activity; no
                // callback is made for this action.
                LSettingPage setting = new LSettingPage(new ActivitySource(activity));
                setting.start(5);
                break;
        }
    }
    //=====================================================================================
    // 判断是否已经授予权限
    //=====================================================================================
    private boolean isPermissionsGranted(String[] permissionsArray) {

        // The list is copied into a new ArrayList because Arrays.asList returns a fixed-size list,
        // and the removals in isPermissionsGranted() would throw on it.
        PnLog.v(TAG,"判断是否已授予权限?");

        List<String> reqPermissions= Arrays.asList(permissionsArray);

        waitingGrantlist= new ArrayList<>(reqPermissions);

        return isPermissionsGranted();
    }

    /**
     * Walks waitingGrantlist and removes each granted permission, also clearing it from the stored
     * denied and prohibited records. Returns true when nothing is left, so an empty list counts as
     * fully granted.
     */
    public boolean isPermissionsGranted(){

        if(waitingGrantlist ==null){

            PnLog.d(TAG,"没有要请求的权限， return false");
            return false;
        }

        int realCount=  waitingGrantlist.size();

        PnLog.d(TAG,"需要判断是否授权的权限数量: "+realCount);

        if(realCount>0){

            for(int i =0;i< waitingGrantlist.size();i++){

                int result = ContextCompat.checkSelfPermission(PnApplication.mPnApplication, waitingGrantlist.get(i));

                if(result == PackageManager.PERMISSION_GRANTED){
                    PnLog.d(TAG,waitingGrantlist.get(i)+"已授权");
                    removeDeniedPermission(waitingGrantlist.get(i));
                    removeProhibitPermission(waitingGrantlist.get(i));

                    waitingGrantlist.remove(waitingGrantlist.get(i));
                    // Stepping back is needed because remove shifts the next element into index i.
                    // For example, in [CAMERA, RECORD_AUDIO] with CAMERA granted, i goes from 0 to
                    // -1 and back to 0, so RECORD_AUDIO is still checked.
                    i--;
                }
            }
        }

        PnLog.d(TAG,"未授权的权限数量: "+waitingGrantlist.size());
        if(waitingGrantlist.size()==0){
            return  true;
        }
        return false;
    }

    public void onRequestPermissionsResult(String permission,int result){

        // The stored callback hears every result, grant or denial. waitingGrantlist changes only
        // on a grant for a permission it still holds.
        PnLog.d(TAG,"请求权限结果，permission："+permission+",结果："+result);

        //赋值接口返回结果--- 查询权限状态使用单独写的回调接口回调结果
        if(mIRequestPermissionResult!=null){
            mIRequestPermissionResult.onResponseResult(result);
        }

        //赋值移除集合中已授权的权限-- 申请权限（显性隐形弹框）使用的改集合
        if(waitingGrantlist.contains(permission) && result==PackageManager.PERMISSION_GRANTED){
            // Denials send nothing from here. The success broadcast goes out only once the last
            // waited permission is granted, so partial grants leave the listener waiting.
            waitingGrantlist.remove(permission);
            removeDeniedPermission(permission);
            removeProhibitPermission(permission);//兼容点击 禁止授予的问题---打开设置

            if(isPermissionsGranted()){

                Intent intent = new Intent(REQUEST_PERMISSION_ACTION);
                // Code 0 is the value permissionsBroadcastReceiver treats as success.
                intent.putExtra("responseCode", 0);
                intent.setPackage(PnApplication.mPnApplication.getPackageName());

                PnApplication.mPnApplication.sendBroadcast(intent);

            }
        }
    }

    /**
     * Appends the permission followed by a comma to the stored string. For example, "" becomes
     * "android.permission.CAMERA,". The save is skipped when the stored text already contains the
     * name.
     */
    public void  saveProhibitPermission(String todoPermission){

        String recordPermissions = (String) PnSP.get("prohibitPermissions","");
        PnLog.d(TAG,"被禁止的权限: "+recordPermissions);

        if(recordPermissions.contains(todoPermission)){
            PnLog.d(TAG,"被禁止的权限列表中已经包含 "+todoPermission);
            return;
        }
        StringBuffer sb = new StringBuffer(recordPermissions);
        sb.append(todoPermission).append(",");
        PnLog.d(TAG,"新增后的被禁止的权限: "+sb.toString());
        PnSP.put("prohibitPermissions",sb.toString());
    }

    /**
     * Also cleans up as it reads: any recorded permission that has since been granted is removed
     * from the record. If that permission is the one being checked, the method returns false
     * immediately.
     */
    public boolean isProhibitPermission(String todoPermission){
        String recordPermissions = (String) PnSP.get("prohibitPermissions","");
        // split drops trailing empty strings, and the empty check below skips gaps left by earlier
        // removals.
        String[] recordArray = recordPermissions.split(",");
        if(recordArray !=null){
            for(int i =0;i< recordArray.length;i++){
                String recordPermission = recordArray[i];
                if(TextUtils.isEmpty(recordPermission)){
                    continue;
                }

                int result = ContextCompat.checkSelfPermission(PnApplication.mPnApplication,recordPermission);
                if(result == PackageManager.PERMISSION_GRANTED){
                    PnLog.d(TAG,"在禁止权限列表中，包含已授权的权限，移除。");
                    removeProhibitPermission(recordPermission);
                    if(TextUtils.equals(todoPermission,recordPermission)){  //校验是自身待查权限,reurn become normal
                        return false;
                    }
                }
            }
        }
        return recordPermissions.contains(todoPermission);
    }

    /**
     * Replaces the name with "" but leaves its comma. For example, removing A from "A,B," gives
     * ",B,", whose empty entries are skipped when read. The value is written back even when
     * nothing changed.
     */
    public void removeProhibitPermission(String todoPermission){

        String recordPermissions = (String) PnSP.get("prohibitPermissions","");
        PnLog.d(TAG,"记录的禁止权限列表："+recordPermissions);
        if(recordPermissions.contains(todoPermission)){
            recordPermissions = recordPermissions.replace(todoPermission,"");
            PnLog.d(TAG,todoPermission+"已经授权，更新记录的禁止权限列表。更新后列表："+recordPermissions);
        }
        PnSP.put("prohibitPermissions",recordPermissions);
    }

    /**
     * Same comma-terminated format as saveProhibitPermission, but stored under the separate
     * deniedPermissions key.
     */
    public void  saveDeniedPermission(String todoPermission){

        String recordPermissions = (String) PnSP.get("deniedPermissions","");
        PnLog.d(TAG,"被拒绝的权限: "+recordPermissions);

        if(recordPermissions.contains(todoPermission)){
            PnLog.d(TAG,"被拒绝的权限列表中已经包含 "+todoPermission);
            return;
        }
        StringBuffer sb = new StringBuffer(recordPermissions);
        sb.append(todoPermission).append(",");
        PnLog.d(TAG,"新增后的被拒绝的权限: "+sb.toString());
        PnSP.put("deniedPermissions",sb.toString());
    }

    /**
     * Mirrors isProhibitPermission for the denied record: granted entries are pruned while
     * scanning, and the checked permission reports false as soon as it is found granted.
     */
    public boolean isDeniedPermission(String todoPermission){
        String recordPermissions = (String) PnSP.get("deniedPermissions","");
        String[] recordArray = recordPermissions.split(",");
        if(recordArray !=null){

            for(int i =0;i< recordArray.length;i++){
                String recordPermission = recordArray[i];
                if(TextUtils.isEmpty(recordPermission)){
                    continue;
                }

                int result = ContextCompat.checkSelfPermission(PnApplication.mPnApplication,recordPermission);
                if(result == PackageManager.PERMISSION_GRANTED){
                    PnLog.d(TAG,"在未授权列表中，包含已授权的权限，移除。");
                    removeDeniedPermission(recordPermission);

                    if(TextUtils.equals(todoPermission,recordPermission)){  //校验是自身待查权限,reurn become normal
                        return false;
                    }
                }
            }
        }
        return recordPermissions.contains(todoPermission);
    }

    /**
     * Mirrors removeProhibitPermission: the name is replaced with "", its comma stays, and the
     * result is always written back.
     */
    public void removeDeniedPermission(String todoPermission){

        String recordPermissions = (String) PnSP.get("deniedPermissions","");
        PnLog.d(TAG,"记录的未授权列表："+recordPermissions);
        if(recordPermissions.contains(todoPermission)){
            recordPermissions = recordPermissions.replace(todoPermission,"");
            PnLog.d(TAG,todoPermission+"已经授权，更新记录的未授权列表。更新后列表："+recordPermissions);
        }
        PnSP.put("deniedPermissions",recordPermissions);
    }


}
