/*
 * Routes the game SDK's TapTap features (init, login, logout, update prompt, review, version
 * lookup, TDID and analytics properties) to whichever TapTap SDK is present at runtime. Every
 * public entry first requires a non-empty tap_clientid. It then uses reflection on
 * com.taptap.sdk.BuildConfig through isTapV4 to choose between direct V4 calls and the TapHelperV3
 * bridge. The bridge is used only after isTapHelperV3Exist confirms it is packaged. The methods
 * share no fields, only config values and the SP store, and failures are caught and logged instead
 * of being thrown to the caller.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pn.sdk.tapsdkv3.TapHelperV3;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.taptap.sdk.common.services.GidService;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapPurchasedEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.servicemanager.ServiceManager;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class TapHelper{
    private static final String TAG = "PnSDK TapHelper";

    /**
     * This is the single gate every public method checks first. A null or empty tap_clientid turns
     * the whole helper into a no-op, and the getters then return empty strings.
     */
    public static boolean canInitTapSDK() {
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tap_clientid"));
    }

    /**
     * 初始化Tap
     *
     * @param activity
     */
    public static void initTapTap(final Activity activity) {
        // 步骤一：判断是否配置了tap_clientid
        if (!TapHelper.canInitTapSDK()) {
            PnLog.w(TAG, "initTapTap(),未配置tap_clientid,return");
            return;
        }
        // 步骤二：判断TapSDK的版本，是否Tap通用SDK
        if (!TapHelper.isTapV4()) {
            // 版本不是4.0，初始化Tap V3版本
            // 步骤二.1：V3版本对应的TapHelper类是否存在（处于编译路径或是独立jar包中）
            if (!TapHelper.isTapHelperV3Exist()) {
                // With neither a V4 SDK nor the V3 bridge present, init ends here without logging
                // anything.
                return;
            }
            PnLog.d(TAG, "初始化Tap V3版本");
            // The V3 path passes the raw config values, including server and region, and returns
            // at once. It skips the TDID callback and click-id steps that only the V4 branch
            // performs.
            TapHelperV3.initTapTapV3(
                    activity,
                    PnConfigParameterUtil.getConfig("tap_clientid"),
                    PnConfigParameterUtil.getConfig("tap_client_token"),
                    PnConfigParameterUtil.getConfig("tap_server"),
                    PnConfigParameterUtil.getConfig("tap_region"),
                    PnUtils.getChannel());
            return;
        }
        // 版本是4.0，初始化TapSDK
        PnLog.d(TAG, "初始化Tap V4版本");
        // V4 init is posted to the UI thread. When the caller is already on that thread the
        // runnable runs inline, which is what login relies on. Any Throwable inside, including a
        // linkage error from a missing SDK class, is caught below, so a broken setup only logs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String tapClientId = PnConfigParameterUtil.getConfig("tap_clientid");
                    String tapClientToken = PnConfigParameterUtil.getConfig("tap_client_token");
                    // V4 also needs the client token, unlike the first gate. If either value is
                    // empty, init stops before any SDK object is built.
                    if (TextUtils.isEmpty(tapClientId) || TextUtils.isEmpty(tapClientToken)) {
                        PnLog.e(TAG, "初始化Tap失败，tapClientId或tapClientToken为空");
                        return;
                    }
                    boolean enableLog = PnLog.DEBUG;
                    String tapTargetType = PnConfigParameterUtil.getConfig("tap_region");
                    // Region becomes an int. Only the exact string "cn" gives 0; any other value,
                    // including a null or missing tap_region, gives 1, because TextUtils.equals
                    // treats null as unequal to "cn".
                    TapTapSdkOptions tapTapSdkOptions = new TapTapSdkOptions(
                            // ClientId
                            tapClientId,
                            //Token
                            tapClientToken,
                            // 非cn区域为1，cn为0
                            !TextUtils.equals(tapTargetType, "cn") ? 1 : 0,
                            PnUtils.getChannel());
                    tapTapSdkOptions.setEnableLog(enableLog);

                    // 设置ta_distinct_id，使用GUID代替
                    String currGuid = PnUtils.getGuid();
                    // The GUID is sent as ta_distinct_id with its dashes removed, so "ab-12-cd"
                    // becomes "ab12cd". A null or empty GUID leaves the SDK properties unset
                    // rather than sending an empty id.
                    if (!TextUtils.isEmpty(currGuid)) {
                        // 去除-
                        String guidStr = currGuid.replaceAll("-", "");
                        PnLog.d(TAG, "tapsdk use guid: " + guidStr);
                        //构建tapsdk所需的JSONObject
                        JSONObject propertiesInfo = new JSONObject();
                        propertiesInfo.put("ta_distinct_id", guidStr);
                        tapTapSdkOptions.setProperties(propertiesInfo);
                    }
                    PnLog.d(TAG, "初始化TapTapSdk: " + tapTapSdkOptions.toString());
                    // The TDID callback and the click-id device property are set only after
                    // TapTapSdk.init returns. The click id is always sent as a device property
                    // here (false), never as a user property.
                    TapTapSdk.init(activity, tapTapSdkOptions);

                    // 注册TDID回调
                    registerTdidCallback();
                    // 上报GDTClickId，作为设备属性（固定传入false）
                    setGDTClickId(DataHelper.getGDTClickID(activity), false);
                } catch (Throwable t) {
                    PnLog.e(TAG, "初始化Tap发生异常，请将异常发给sdk开发人员");
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册TDID回调，获取到TDID后存储到SP
     */
    private static void registerTdidCallback() {
        try {
            // The GidService is fetched from the TapTap ServiceManager. A null result means no
            // callback is registered, so the SP entry is never written from here.
            GidService gidService = ServiceManager.Companion.getService(GidService.class);
            if (gidService == null) {
                PnLog.e(TAG, "TDID,获取GidService失败");
                return;
            }

            PnLog.d(TAG, "注册TDID回调...");
            // 注册TdidCallback
            gidService.registerTdidCallback(new GidService.TdidCallback() {
                @Override
                public void onTdidUpdated(String tdid) {
                    PnLog.d(TAG, "获取到TDID并存储到SP：" + tdid);
                    PnLog.d_out_thirddata("TDID: " + tdid);
                    PnSP.put("oaid", tdid);
                }
            });
        } catch (Exception e) {
            PnLog.e(TAG, "注册TDID回调发生异常");
            e.printStackTrace();
        }catch (Error e){
            PnLog.e(TAG, "注册TDID回调发生Error异常");
            e.printStackTrace();
        }
    }

    /**
     * Reads the TDID on demand, whereas the callback stores later updates. A missing client id, a
     * V3 SDK, a null service, or any exception or error all yield an empty string. Otherwise the
     * service's value is returned unchanged.
     */
    public static String getCurrentTdid() {
        // 步骤一：判断是否配置了tap_clientid
        if (!TapHelper.canInitTapSDK()) {
            PnLog.w(TAG, "initTapTap(),未配置tap_clientid,return");
            return "";
        }
        // 步骤二：判断TapSDK的版本，是否Tap通用SDK
        if (!TapHelper.isTapV4()) {
            PnLog.d(TAG, "TapTapSDK 不是V4版本，无法获取TDID");
            return "";
        }

        try {
            GidService gidService = ServiceManager.Companion.getService(GidService.class);
            if (gidService == null) {
                PnLog.e(TAG, "TDID,获取GidService失败");
                return "";
            }
            String tdid = gidService.getCurrentTdid();
            PnLog.d(TAG, "当前TDID: " + tdid);
            return tdid;
        }catch (Exception e){
            PnLog.e(TAG, "获取TDID发生异常");
            e.printStackTrace();
        }catch (Error e){
            PnLog.e(TAG, "获取TDID发生Error异常");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否安装TapTap
     */
    public static boolean isInstalled(Activity activity) {
        try {
            // The package is chosen by region through PnUtils.isCN: "com.taptap" for CN,
            // "com.taptap.global" otherwise. Only the package for the current region is checked,
            // so having the other client installed counts as not installed.
            if (PnUtils.isCN()) {
                boolean isInstalled = PnUtils.isInstalled(activity, "com.taptap");
                PnLog.d(TAG, "TapTap国内包是否安装: " + isInstalled);
                return isInstalled;
            }
            boolean isInstalled = PnUtils.isInstalled(activity, "com.taptap.global");
            PnLog.d(TAG, "TapTap国际包是否安装: " + isInstalled);
            return isInstalled;
        } catch (Throwable t) {
            PnLog.e(TAG, "检查TapTap是否安装发生异常");
            t.printStackTrace();
            return false;
        }
    }

    public static boolean isSupportTapUpdate(Activity activity) {
        // All three conditions must hold: client id, client token, and the region's TapTap app
        // installed. Short-circuiting skips the package query when config is missing.
        return canInitTapSDK() && isConfigTapToken() && isInstalled(activity);
    }

    /**
     * Callers implement this instead of the TapTap update callback type. The V4 branch forwards
     * onCancel to it, and the V3 bridge receives the same object.
     */
    public static interface PnTapUpdateCallback {
        public void onCancel();
    }

    /**
     * 拉起Tap更新
     * @param activity
     * @param callBack
     */
    public static void updateGame(Activity activity, PnTapUpdateCallback callBack) {
        // When update isn't supported this returns without touching callBack, so a caller waiting
        // for onCancel gets no signal in that case.
        if (!isSupportTapUpdate(activity)) {
            PnLog.w(TAG, "updateGame(),未配置tap_clientid或tap_client_token,return");
            return;
        }
        if (!TapHelper.isTapV4()) {
            // 步骤2.1：V3版本对应的TapHelper类是否存在（处于编译路径或是独立jar包中）
            if (!TapHelper.isTapHelperV3Exist()) {
                return;
            }
            TapHelperV3.updateGameV3(activity, callBack);
            return;
        }

        PnLog.d(TAG, "执行TapUpdate.updateGame唤起更新。");
        try {
            // Only onCancel is forwarded, and a null callBack is tolerated.
            TapTapUpdate.updateGame(activity, new TapTapUpdateCallback() {
                public void onCancel() {
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                }
            });
        } catch (Throwable t) {
            PnLog.e(TAG, "执行TapUpdate.updateGame发生异常，请将异常发给sdk开发人员");
            t.printStackTrace();
        }
    }

    public static String getTapVer() {
        // 步骤一：判断是否配置了tap_clientid
        if (!TapHelper.canInitTapSDK()) {
            PnLog.w(TAG, "getTapVer(),未配置tap_clientid,return");
            return "";
        }

        // The version name comes either from the V4 BuildConfig or from the V3 bridge. A missing
        // client id, a missing bridge, or any reflection failure gives an empty string.
        try {
            if (TapHelper.isTapV4()) {
                // TapSDK V4.0版本的BuildConfig为 com.taptap.sdk
                Class<?> clazz = Class.forName("com.taptap.sdk.BuildConfig");
                Field field = clazz.getField("VERSION_NAME");
                return (String) field.get(null);
            }
            // 步骤二：不是V4版本，尝试获取V3版本
            if (!TapHelper.isTapHelperV3Exist()) {
                return "";
            }
            return TapHelperV3.getTapVerV3();
        } catch (Throwable t) {
            PnLog.e(TAG, "获取Tap版本发生异常，请将异常发给sdk开发人员");
            t.printStackTrace();
            return "";
        }
    }

    /**
     * tap登录
     * @param activity
     * @param listener
     */
    public static void login(final Activity activity, final ILoginListener listener) {
        // 步骤一：判断是否配置了tap_clientid
        if (!TapHelper.canInitTapSDK()) {
            PnLog.w(TAG, "login(),未配置tap_clientid,return");
            return;
        }
        // 步骤二：判断TapSDK的版本，是否Tap通用SDK
        if (!TapHelper.isTapV4()) {
            // 步骤三.1：V3版本对应的TapHelper类是否存在（处于编译路径或是独立jar包中）
            if (!TapHelper.isTapHelperV3Exist()) {
                return;
            }
            TapHelperV3.loginV3(activity, listener);
            return;
        }
        PnLog.d(TAG, "Tap登录...");
        // This runnable is already on the UI thread, so initTapTap's own runOnUiThread executes
        // inline. TapTapSdk.init therefore completes before loginWithScopes, and every V4 login
        // re-runs initialization.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapHelper.initTapTap(activity);
                try {
                    // Only the public_profile scope is requested. Every outcome calls
                    // listener.onLoginResult with a flag and one string: success sends the access
                    // token serialized by Gson, failure sends the exception's toString, and cancel
                    // sends an empty string. The other three strings are always empty.
                    TapTapLogin.loginWithScopes(activity, new String[]{"public_profile"},
                            new TapTapCallback<TapTapAccount>() {
                                @Override
                                public void onSuccess(TapTapAccount result) {
                                    String openId = new Gson().toJson(result.getAccessToken());
                                    PnLog.d(TAG, "Tap登录成功");
                                    listener.onLoginResult(true, openId, "", "", "");
                                }

                                @Override
                                public void onFail(TapTapException exception) {
                                    PnLog.e(TAG, "Tap登录失败Mes: " + exception.getMessage());
                                    PnLog.e(TAG, "Tap登录失败Str: " + exception.toString());
                                    listener.onLoginResult(false, exception.toString(), "", "", "");
                                }

                                @Override
                                public void onCancel() {
                                    PnLog.d(TAG, "Tap登录取消");
                                    listener.onLoginResult(false, "", "", "", "");
                                }
                            });
                } catch (Throwable t) {
                    // If starting the login throws, the throwable is only printed and the listener
                    // is never called.
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Tap打开评价
     */
    public static void openReview() {
        // 步骤一：判断是否配置了tap_clientid
        if (!TapHelper.canInitTapSDK()) {
            PnLog.w(TAG, "openReview(),未配置tap_clientid,return");
            return;
        }
        // Review exists only on V4. A V3 SDK logs an error and nothing happens, with no bridge
        // fallback.
        if (!TapHelper.isTapV4()) {
            PnLog.e(TAG, "openReview(),Tap V3版本不支持打开评价");
            return;
        }
        PnLog.d(TAG, "Tap打开评价...");
        TapTapReview.openReview();
    }

    public static void logout() {
        // 步骤一：判断是否配置了tap_clientid
        if (!TapHelper.canInitTapSDK()) {
            PnLog.w(TAG, "logout(),未配置tap_clientid,return");
            return;
        }
        // 步骤二：判断TapSDK的版本，是否Tap通用SDK
        if (!TapHelper.isTapV4()) {
            // 步骤三.1：V3版本对应的TapHelper类是否存在（处于编译路径或是独立jar包中）
            if (!TapHelper.isTapHelperV3Exist()) {
                return;
            }
            TapHelperV3.logoutV3();
            return;
        }
        PnLog.d(TAG, "Tap登出...");
        try {
            // A null current account means nobody is logged in, so logout is skipped and only a
            // warning is logged.
            if (TapTapLogin.getCurrentTapAccount() != null) {
                PnLog.d(TAG, "Tap登出");
                TapTapLogin.logout();
            } else {
                PnLog.w(TAG, "Tap登录状态:未登录,无需调用登出接口");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 是否配置了tap_client_token
     * @return
     */
    private static boolean isConfigTapToken() {
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tap_client_token"));
    }

    /**
     * 设置UserId
     *
     * @param value
     */
    public static void setUserId(String value) {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "setUserId(),未配置tap_clientid,return false");
            return;
        }
        try {
            PnLog.d(TAG, "setUserId: " + value);
            // 4.8.3及以上直接调用，否则通过反射调用
            if (TapHelper.isTapV483()) {
                PnLog.d(TAG, "使用TapSDK 4.8.3版本的setUserId(userId, properties)方法");
                TapTapEvent.setUserId(value, new JSONObject());
            } else {
                // 通过反射调用 setUserId(String userId) 方法
                try {
                    PnLog.d(TAG, "使用TapSDK 4.5.4版本的setUserId(userId)方法（反射调用）");
                    java.lang.reflect.Method method = TapTapEvent.class.getMethod("setUserId", String.class);
                    // The null receiver treats setUserId as static. Exceptions thrown inside it
                    // arrive wrapped, as an Exception, and are handled by the branch below.
                    method.invoke(null, value);
                } catch (NoSuchMethodException e) {
                    PnLog.e(TAG, "TapTapEvent.setUserId(String)方法不存在，可能是SDK版本不兼容");
                    e.printStackTrace();
                } catch (Exception e) {
                    PnLog.e(TAG, "反射调用setUserId发生异常");
                    e.printStackTrace();
                }catch (Error e){
                    PnLog.e(TAG, "4.5.4 反射调用TapTapEvent.setUserId发生异常");
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            PnLog.e(TAG, "setUserId发生异常");
            t.printStackTrace();
        }
    }


    /**
     * 账号更名
     *
     * @param value
     */
    public static void setName(String value) {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "setName(),未配置tap_clientid,return false");
            return;
        }
        try {
            PnLog.d(TAG, "setName: " + value);
            // The new name goes out as the user_name user property. A failed put is only printed,
            // and userUpdate is still called with whatever the object holds.
            JSONObject jb = new JSONObject();
            try {
                jb.put("user_name", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TapTapEvent.userUpdate(jb);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 角色等级
     *
     * @param value
     */
    public static void setLevel(int value) {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "setLevel(),未配置tap_clientid,return false");
            return;
        }
        try {
            PnLog.d(TAG, "setLevel: " + value);
            // The level is stored as a numeric user_update property, not a string.
            JSONObject jb = new JSONObject();
            try {
                jb.put("level", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TapTapEvent.userUpdate(jb);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 上报GDTClickId，bUpdateUser为true时作为用户属性，否则作为设备属性
     *
     * @param value
     */
    public static void setGDTClickId(String value, boolean bUpdateUser) {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "setGDTClickId(),未配置tap_clientid,return false");
            return;
        }
        try {
            PnLog.d(TAG, "GDTClickId: " + value);
            JSONObject jb = new JSONObject();
            try {
                jb.put("gdt_click_id", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag picks the target: true updates user properties, false updates device
            // properties. initTapTap uses false right after SDK init.
            if (bUpdateUser) {
                PnLog.d(TAG, "TapTapEvent.userUpdate");
                TapTapEvent.userUpdate(jb);
            } else {
                PnLog.d(TAG, "TapTapEvent.deviceUpdate");
                TapTapEvent.deviceUpdate(jb);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 服务器ID（首服&开服）
     *
     * @param value
     */
    public static void setServer(String value) {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "setServer(),未配置tap_clientid,return false");
            return;
        }
        try {
            PnLog.d(TAG, "setServer: " + value);
            // The same server id is sent twice. first_server goes through userInitialize and
            // current_server through userUpdate, so every call refreshes current_server.
            JSONObject jb = new JSONObject();
            try {
                jb.put("first_server", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TapTapEvent.userInitialize(jb);

            JSONObject jb2 = new JSONObject();
            try {
                jb2.put("current_server", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TapTapEvent.userUpdate(jb2);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 清除账户相关数据
     */
    public static void clearUser() {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "clearUser(),未配置tap_clientid,return false");
            return;
        }
        try {
            PnLog.d(TAG, "clearUser");
            // Like the other event setters, this is gated only on the client id, not on the SDK
            // version.
            TapTapEvent.clearUser();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 购买事件
     *
     * @param productName
     * @param currencyStr
     * @param amount
     * @param orderID
     * @param uid
     */
    public static void logPurchasedEvent(String productName, String currencyStr, double amount, String orderID, String uid) {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "logPurchasedEvent(),未配置tap_clientid,return false");
            return;
        }
        try {
            PnLog.d(TAG, "logPurchasedEvent: " + productName + " " + currencyStr + " " + amount + " " + orderID + " " + uid);
            // The sixth constructor argument is null, so no extra properties are attached. The
            // amount is passed on unchanged as a double.
            TapTapEvent.logPurchasedEvent(new TapTapPurchasedEvent(productName, currencyStr, amount, orderID, uid, null));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 上传事件
     *
     * @param eventName
     */
    public static void logEvent(String eventName) {
        if (!canInitTapSDK()) {
            PnLog.w(TAG, "logEvent(),未配置tap_clientid,return");
            return;
        }
        PnLog.d(TAG, "TapTapEvent.logEvent(" + eventName + ", null)");
        try {
            // The event is logged by name only, with null properties.
            TapTapEvent.logEvent(eventName, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 反射判断是否是Tap4.5.4（VERSION_CODE 405040000）及以上的版本
     *
     * @return
     */
    public static boolean isTapV4() {
        try {
            // TapSDK V4.0版本的BuildConfig为 com.taptap.sdk
            Class<?> clazz = Class.forName("com.taptap.sdk.BuildConfig");
            Field field = clazz.getField("VERSION_CODE");
            int versionCode = field.getInt(null);
            // Both conditions are required: a BuildConfig VERSION_CODE of at least 405040000 and
            // the TapTapSdk core class. For example, 408030000 with the core class passes, while
            // 404000000, or a missing core class, makes callers use the V3 path. Any reflection
            // failure, including a missing BuildConfig, returns false.
            return versionCode >= 405040000 && isTapTapSdkClassExist();
        } catch (Throwable t) {
            PnLog.e(TAG, "isTapV4() 获取BuildConfig.VERSION_CODE发生异常");
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 反射判断是否是Tap4.8.3（VERSION_CODE 408030000）及以上的版本
     *
     * @return
     */
    public static boolean isTapV483() {
        try {
            // TapSDK V4.0版本的BuildConfig为 com.taptap.sdk
            Class<?> clazz = Class.forName("com.taptap.sdk.BuildConfig");
            Field field = clazz.getField("VERSION_CODE");
            int versionCode = field.getInt(null);
            // This is the same check with the 408030000 threshold. Any version passing it also
            // passes isTapV4, so it only subdivides the V4 path for setUserId.
            return versionCode >= 408030000 && isTapTapSdkClassExist();
        } catch (Throwable t) {
            PnLog.e(TAG, "isTapV4() 获取BuildConfig.VERSION_CODE发生异常");
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 是否存在com.pn.sdk.tapsdkv3.TapHelperV3类
     *
     * @return
     */
    private static boolean isTapHelperV3Exist() {
        try {
            // Callers run this before touching TapHelperV3, so a build without the bridge returns
            // early instead of failing at the first reference. Only ClassNotFoundException is
            // caught.
            Class.forName("com.pn.sdk.tapsdkv3.TapHelperV3");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否存在com.taptap.sdk.core.TapTapSdk类
     *
     * @return
     */
    private static boolean isTapTapSdkClassExist() {
        try {
            // Both version checks use this test, so a BuildConfig present without the core module
            // still counts as not V4.
            Class.forName("com.taptap.sdk.core.TapTapSdk");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
