/*
 * Keeps the SDK's process-wide state in static fields and follows the app's activities through
 * lifecycle callbacks. initPnProvider must be called first with the Application context. It stores
 * the application, loads the bundled config JSON, registers the callbacks, then sets up the native
 * library, the push channel, the launch activity name and the ad SDK. The callbacks count started
 * activities to tell foreground from background. On entering the foreground they start a repeating
 * two-minute task that loads the anti-addiction page (when enabled) and the alive page, and they
 * cancel it on going to the background. checkAntiAddiction and checkRestartAntiAddiction pause and
 * resume that task, and exitApp finishes every recorded activity and ends the process.
 */
package com.pn.sdk.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.cloud.AliCloudHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.CSJHelper;
import com.pn.sdk.utils.LogOverlayManager;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnApplication extends Application {

    private static final String TAG = "PnSDK PnApplication";

    /**
     * Null until initPnProvider runs; the timer task and onAlive build their WebViews with it, so
     * neither may run before initialisation.
     */
    public static Application mPnApplication;
    /**
     * Under the key "config" holds the raw text of pnsdk/config.json as read in initPnProvider.
     */
    public static Map<String, String> tempCache = new HashMap<>();

    /**
     * Stays null (or keeps its previous value) if the config text fails to parse, so readers must
     * allow for null.
     */
    public static JSONObject configJSONObject;

    // 保存当前正在显示的 Activity
    public static Activity currentActivity = null;

    /**
     * Number of loaded pages whose URL contained disable_fcm_dialog and have not yet been
     * released; while it is above zero the timer is not resumed by checkRestartAntiAddiction.
     */
    private static int disableFcmDialogNum = 0;

    //定时器任务
    private static Handler handler = new Handler();
    /**
     * Repeats by reposting itself at the end of each run, so one removeCallbacks(runnable) stops
     * the whole chain. It is first posted from onActivityStarted when the app comes to the
     * foreground.
     */
    private static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            PnLog.d(TAG,"执行定时任务");

            // A new WebView is built on every tick and no reference is kept after loadUrl.
            if (PnUtils.isAntiaddiction()) {
                PnLog.d(TAG,"防沉迷检查antiaddiction.html");

                // 创建新的 webview 并加载防沉迷检查页面
                PnWebView webView = new PnWebView(mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };

                // Exposes JsApi to the page as PnSDKNative so the HTML can call back into native
                // code.
                webView.addJavascriptInterface(new JsApi(webView, null), "PnSDKNative");
                String url = "file:///android_asset/pnsdk/ui/assets/html/pages/antiaddiction.html";

                webView.loadUrl(url);
            }

            // The alive page runs on every tick whether or not the anti-addiction check ran.
            onAlive();

            // The only repost of the task; removing this line would make the timer fire once per
            // foreground entry.
            handler.postDelayed(this, time);
        }
    };

    /**
     * 2 * 60 * 1000 = 120000 ms, used both for the first delay and for every repeat.
     */
    private static final int time = 2 * 60 * 1000; //2分钟

    /**
     * 暂停定时任务
     */
    private static void pauseDelayed() {
        // Drops the pending run; nothing is posted again until restartDelayed or the next return
        // to the foreground.
        if (handler != null) {
            PnLog.d(TAG, "暂停定时任务");
            handler.removeCallbacks(runnable);
        }

    }

    /**
     * Resumes only while in the foreground; in the background the resume is left to
     * onActivityStarted. The first run comes a full interval later, with no immediate alive call.
     */
    private static void restartDelayed() {
        if (!isForground) {
            //不需要恢复定时任务；
            return;
        }

        if (handler != null) {
            PnLog.d(TAG, "恢复定时任务");
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, time);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 废弃，不要使用
     */
    @Deprecated
    public static void onCreate(Application pApplication) {
        // Only logs; all real setup happens in initPnProvider.
        PnLog.d(TAG,"api onCreate，Deprecated");
    }

    /**
     * The cast needs an Application instance; any other Context throws ClassCastException here
     * before anything is initialised.
     */
    public static void initPnProvider(Context context) {

        PnLog.d(TAG,"initPnProvider...");

        //进行初始化
        mPnApplication = (Application) context;

        // WebView.setDataDirectorySuffix is only available from API 28 and must run before any
        // WebView is created in the process, so this block has to stay ahead of every PnWebView
        // construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String packageName = mPnApplication.getPackageName();
            if (processName.equals(packageName)) {
                //for android 9.0，为 webview 数据目录设置进程名后缀
                WebView.setDataDirectorySuffix(processName);
            }
        }

        //本地json
        String configJson = PnUtils.getAssetsJson("pnsdk/config.json");
        // The same raw text goes into the in-memory cache and into PnSP under localConfigJson.
        tempCache.put("config", configJson);
        PnSP.put("localConfigJson",configJson);

        //本地json
        try {
            // A parse failure is only printed; initialisation continues.
            configJSONObject = new JSONObject(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Activities created before this registration are never counted in activityCount or added
        // to sActivity.
        mPnApplication.registerActivityLifecycleCallbacks(getLifecycleCallbacks());

        try {
            PnLog.d(TAG,"初始化oaid");
            // Every failure to load the native library, including UnsatisfiedLinkError through the
            // Error branch, is caught so the rest of the setup still runs.
            System.loadLibrary("msaoaidsec");
        } catch (NoClassDefFoundError e) {
            PnLog.e(TAG,"System.loadLibrary msaoaidsec.so not found!");
            e.printStackTrace();
        } catch (Exception e) {
            PnLog.e(TAG,"System.loadLibrary msaoaidsec.so fail!");
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        //初始化阿里云厂商通道
        AliCloudHelper.initCloudChannel(mPnApplication);

        try {
            // 游戏主页面名称
            ComponentName name = mPnApplication.getPackageManager().getLaunchIntentForPackage(mPnApplication.getPackageName()).getComponent();
            String active_name = name.getClassName();
            // The stored name is later used to recognise the game's main screen on return to the
            // foreground and on resume.
            if (!TextUtils.isEmpty(active_name)) {
                PnSP.put("mainClassName", active_name);
            }
        } catch (Exception e) {
            PnLog.e(TAG,"获取主页面名称发生异常");
            e.printStackTrace();
        }

        //初始化穿山甲广告
        String appId = PnConfigParameterUtil.getConfig("csj_appid");
        String unitId = PnConfigParameterUtil.getConfig("csj_unitid");
        // The ad SDK is set up only when both csj_appid and csj_unitid are non-empty. Throwable is
        // caught so missing ad classes do not abort initialisation.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(unitId)) {
            try {
                PnLog.d(TAG,"存在穿山甲配置");
                CSJHelper.getInstance(context);
            } catch (Throwable e) {
                PnLog.e(TAG,"初始化穿山甲错误:");
                e.printStackTrace();
            }
        } else {
            PnLog.d(TAG,"穿山甲广告配置缺失，不需要初始化穿山甲");
        }

    }

    /**
     * 监听Activity生命周期
     *
     * @return
     */
    private static ActivityLifecycleCallbacks getLifecycleCallbacks() {

        return new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityCreated: " + activity);

                // 更新当前持有的 Activity 引用（该引用会在 Activity 停止或销毁后被置空）
                currentActivity = activity;

                // Every created activity is recorded as a weak reference so exitApp can finish it
                // later.
                PnApplication.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityStarted: " + activity);

                currentActivity = activity;

                // Incremented on each start and decremented on each stop. For example, A starts
                // (1), B starts before A stops (2), A stops (1): the app stays in the foreground
                // during a switch between activities.
                activityCount++;

                // Only the first start after being in the background, or the very first start,
                // runs the transition work below.
                if (!isForground) {
                    // 从后台返回前台
                    PnLog.i(TAG, "监听Activity生命周期>> App返回前台");
                    isForground = true;

                    //从后台返回游戏时，重新执行一次补单接口
                    if (!PnUtils.isCN()) {
                        //获取当前activity名称
                        String current_name = activity.getComponentName().getClassName();
                        //获取游戏主页面名称
                        String active_name = (String) PnSP.get("mainClassName", "");
                        //获取游戏设置的主页面名称
                        String activity_name = (String) PnSP.get("gameActivity", "");
                        PnLog.d(TAG, "当前类名 = " + current_name + " , 默认主页类名 = " + active_name + " , 游戏主页面类名 = " + activity_name);

                        // The purchase restore runs only for non-CN builds, and only when the
                        // activity being returned to is the launch activity or the one the game
                        // stored under gameActivity.
                        if (TextUtils.equals(current_name, active_name) || TextUtils.equals(current_name, activity_name)) {
                            PnLog.d(TAG, "监听Activity生命周期>> 重新返回游戏执行一次补单操作!");
                            Api.onRePurchasesDelayed(activity);
                        }
                    }

                    //返回前台时重新设置计时器
                    if (handler != null) {
                        // The first timed run comes after two minutes; onAlive below covers the
                        // immediate run.
                        handler.postDelayed(runnable, time);
                    }

                    //返回前台时先执行一次alive，之后每2min执行一次
                    onAlive();
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityResumed: " + activity);

                currentActivity = activity;

                // Opened on every resume and closed on every pause, so the log overlay follows
                // whichever activity is visible.
                LogOverlayManager.openLogOverlay(activity);

                String current_name = activity.getComponentName().getClassName();

                String active_name = (String) PnSP.get("mainClassName", "");

                PnLog.w(TAG, "监听Activity生命周期>> 当前页面: " + current_name + " App启动页面: " + active_name);

                if (TextUtils.equals(current_name, active_name)) {
                    PnLog.d(TAG, "监听Activity生命周期>> 主页面resumed!");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityPaused: " + activity);

                String current_name = activity.getComponentName().getClassName();

                LogOverlayManager.closeDebugLogOverlay();

                current_name.equals(PnSP.get("mainClassName", ""));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityStopped: " + activity);

                // Cleared only when it still points at this activity, so a newer activity that
                // started before this one stopped keeps its reference.
                if (currentActivity == activity) {
                    currentActivity = null;
                }

                activityCount--;
                // Reaching zero means no started activity remains, which marks the move to the
                // background.
                if (!isForgroundAppValue()) {
                    //从前台变为后台；
                    //App内所有Activity都已退到后台

                    isForground = false;

                    PnLog.i(TAG, "监听Activity生命周期>> App退至后台");

                    //非国内版本清空正在购买的订单号
                    if (!PnUtils.isCN()) {
                        // Non-CN builds forget the in-progress order id when the app leaves the
                        // foreground.
                        BillingManager.mPurchasingOrderId = "";
                    }

                    //将任务挂起，当发现从后台返回时再恢复
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }

                // This check sits outside the background branch, so the matching activity is
                // finished on any stop, not only when the whole app goes to the background.
                String active_name = (String) PnSP.get("tapupdate_activity_id", "");

                if (TextUtils.equals(active_name, activity.toString())) {
                    // 移除额外弹出的更新页面
                    PnLog.d(TAG, "应用切换后台，关掉调用TapUpdateGame的页面");
                    activity.finish();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivitySaveInstanceState: " + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityDestroyed: " + activity);

                if (currentActivity == activity) {
                    currentActivity = null;
                }

                String current_name = activity.getComponentName().getClassName();

                // Exit handling applies only to PnMainActivity; the cast below depends on this
                // class-name match.
                if (TextUtils.equals(current_name, PnMainActivity.class.getName())) {

                    PnMainActivity pnMainActivity = (PnMainActivity) activity;

                    // privateExitFlag2 wins over privateExitFlag. The first exits without signing
                    // out, and the second signs out and then exits. ignoreExitFlag suppresses
                    // either exit once.
                    if (pnMainActivity.isPrivateExitFlag2()) {
                        PnLog.e(TAG, "监听Activity生命周期>> exitApp! privateEXITFlag2:true");

                        if (!ignoreExitFlag) {
                            //当前值默认false，不需要忽略退出处理
                            exitApp();
                        }

                        // Reset on both paths, so a single true value skips exactly one exit.
                        ignoreExitFlag = false;
                    } else if (pnMainActivity.isPrivateExitFlag()) {
                        //退出登录并退出App
                        PnLog.e(TAG, "监听Activity生命周期>> singOut & exitApp! privateEXITFlag:true");

                        if (!ignoreExitFlag) {
                            PnSDK.signOut(activity);
                            exitApp();
                        }

                        ignoreExitFlag = false;  //重置值
                    } else {
                        PnLog.d(TAG, "监听Activity生命周期>> privateEXITFlag:false");
                    }

                    // Assumes PnMainActivity is an AppCompatActivity; otherwise this cast throws.
                    FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
                    if (manager != null) {

                        // The fragment shown in R.id.frameLayout is cast to BaseFragment. If it
                        // was closed while hidden and the anti-addiction status is restricted, the
                        // app exits.
                        BaseFragment baseFragment = (BaseFragment) manager.findFragmentById(R.id.frameLayout);

                        if (baseFragment != null && baseFragment.isHiddenClose()) {
                            //防沉迷状态为restricted且页面隐藏关闭时，直接退出App；
                            if (PnUtils.getAAStatus().equals("restricted")) {
                                PnLog.w(TAG, "监听Activity生命周期>> onActivityDestroyed(),防沉迷状态，退出app！");
                                exitApp();
                            } else {
                                PnLog.d(TAG, "监听Activity生命周期>> onActivityDestroyed(),不是防沉迷状态");
                            }

                        } else {
                            if (baseFragment != null) {
                                PnLog.d(TAG, "监听Activity生命周期>> onActivityDestroyed(), baseFragment.isHiddenClose(): " + baseFragment.isHiddenClose());
                            } else {
                                PnLog.d(TAG, "监听Activity生命周期>> onActivityDestroyed(), baseFragment is null!");
                            }
                        }
                    } else {
                        PnLog.d(TAG, "监听Activity生命周期>> fragmentManager is null");
                    }
                }
                // Called for every destroyed activity; exitApp above never returns, so after an
                // exit this line is not reached.
                PnApplication.remove(activity);
            }
        };
    }

    /**
     * 动态申请 PHONE_STATE 和存储权限
     *
     * @param activity
     */
    private static void checkPermission(Activity activity) {
        PnLog.d(TAG,"checkPermission");
        try {
            int phoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            int storage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A request is made only when at least one of the two permissions is missing, and both
            // are then requested together with request code 0.
            if (phoneState == PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int requestCode = 0;

            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int activityCount = 0;
    /**
     * Public flag that restartDelayed reads; it is set true on the first start after the
     * background and false when activityCount reaches zero.
     */
    public static boolean isForground = false;  //true：游戏在前台运行；false：游戏在后台

    private static boolean isForgroundAppValue() {
        return activityCount > 0;
    }

    /**
     * Weak references, so recording an activity here does not keep it in memory after it is
     * destroyed.
     */
    private static ArrayList<WeakReference<Activity>> sActivity = new ArrayList<>();

    private static void add(Activity activity) {
        if (activity != null) {
            WeakReference<Activity> ref = new WeakReference<Activity>(activity);
            sActivity.add(ref);
        }
    }

    private static void remove(Activity activity) {

    }

    /**
     * Checked and reset only in onActivityDestroyed for PnMainActivity.
     */
    public static boolean ignoreExitFlag = false;   //为true时，PnMainActivity销毁时不退出应用

    //退出应用
    public static void exitApp() {

        PnLog.w(TAG, "exitApp()");

        // Entries whose activity has already been collected return null and are skipped.
        for (int i = 0, size = sActivity.size(); i < size; i++) {

            Activity activity = sActivity.get(i).get();
            if (activity != null) {
                PnLog.w(TAG, "exitApp finish(): " + activity.getLocalClassName());
                activity.finish();
            }
        }

        if(sActivity != null && sActivity.size() > 0) {
            sActivity.clear();
        }

        // Ends the process with status 0, so code after any exitApp call never runs.
        System.exit(0);
    }

    /**
     * @param loadUrl
     * @return true:包含，需要暂停检查；
     */
    public static boolean checkAntiAddiction(String loadUrl) {
        // Every call with a matching URL adds one and pauses the timer. For example, two such
        // pages bring the count to 2; the first checkRestartAntiAddiction leaves 1 and keeps the
        // pause, and the second reaches 0 and resumes.
        if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("disable_fcm_dialog")) {
            PnLog.d(TAG,loadUrl + " 包含: disable_fcm_dialog，暂停防沉迷检查。");
            disableFcmDialogNum++;
            PnLog.d(TAG,"暂停防沉迷检查的页面数量: " + disableFcmDialogNum);
            pauseDelayed();
            return true;
        } else {

            PnLog.d(TAG,loadUrl + " 不包含: disable_fcm_dialog");
            return false;
        }

    }

    public static void checkRestartAntiAddiction() {
        // Extra calls at zero are ignored, so the counter never goes negative.
        if (disableFcmDialogNum <= 0) {
            //不需要检查
            PnLog.d(TAG,"防沉迷检查有效，不需要重置。" + disableFcmDialogNum);
        } else {
            disableFcmDialogNum = disableFcmDialogNum - 1;

            if (disableFcmDialogNum <= 0) {
                PnLog.d(TAG,"不存在禁用防沉迷的页面，恢复防沉迷检查。");
                restartDelayed();
            } else {
                PnLog.d(TAG,"存在" + disableFcmDialogNum + "个禁用防沉迷的页面，不恢复防沉迷检查。");
            }
        }
    }

    private static void onAlive() {
        // The alive page loads only once the user has agreed to the terms, and only in the main
        // process.
        if(PnUtils.termAgreed()) {

            PnLog.d(TAG, "用户已同意条款，执行alive.html");

            if (!PnUtils.isMainProcess(mPnApplication)) {
                PnLog.d(TAG, "不是主进程，不执行alive.html");
                return;
            }

            // The WebView is built inside the Runnable passed to JsUtils.executeMain, not directly
            // in the caller.
            JsUtils.executeMain(new Runnable() {
                @Override
                public void run() {

                    PnLog.d(TAG, "执行alive.html");

                    // 创建新的 webview 并加载游戏 alive 页面
                    PnWebView webView = new PnWebView(mPnApplication) {
                        @Override
                        public void onPageData() {
                        }
                    };

                    webView.addJavascriptInterface(new JsApi(webView, null), "PnSDKNative");
                    String url = "file:///android_asset/pnsdk/ui/assets/html/pages/alive.html";

                    webView.loadUrl(url);
                }
            });

        } else {
            PnLog.d(TAG, "用户未同意条款，不执行alive.html");
        }

    }
}
