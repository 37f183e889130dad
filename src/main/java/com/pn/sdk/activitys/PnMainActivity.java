/*
 * Hosts the SDK's web-page fragments in one activity and picks the page from how it was started:
 * onCreate reads the intent's "type" extra and shows a BaseFragment from the passed bundle,
 * handles URIs whose scheme contains "pnsdk" as deeplinks, and otherwise shows the main login
 * page. The SMS login, email login and permission types are left to onResume, which blanks the
 * type or extra after acting so a later resume of the same intent does not open the page again.
 * The static parseAction turns deeplink query parameters into purchase, authorization or
 * service-page calls on PnSDK. Back presses first offer the visible page's script a chance to
 * handle them and fall back to native handling, while the close button removes the top fragment
 * and finishes the activity when none remain. onPause, onResume and a delayed check share two
 * preference keys to close an activity left open behind an in-app update prompt.
 */
package com.pn.sdk.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.fragment.PnPermissionFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.NavigationUtils;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.CallJsThread;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * SDK主界面：承载WebView页面，处理返回/关闭按钮、deeplink与权限请求结果。
 */
public class PnMainActivity extends BaseActivity {

    private static final String TAG = "PnSDK PnMainActivity";

    /**
     * Values of the "type" extra compared in onCreate and onResume; a value matching none of them
     * falls through to the deeplink check and then to the login page.
     */
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_WAIT = "wait";

    public static final String TYPE_PAYMENT = "payment";
    public static final String TYPE_USERCENTER = "userCenter";
    public static final String TYPE_BUGREPORT = "bugReport";
    public static final String TYPE_OPEN_SERVICE = "openService";

    public static final String TYPE_APP_REVIEW = "appreview";//APP 评论
    public static final String TYPE_STOREREVIEW = "storereview";//应用商店评论

    public static final String TYPE_REQUEST_LOGIN = "requestLogin";

    /**
     * onCreate returns for these three types without showing a page, because onResume builds those
     * pages from the same intent.
     */
    public static final String TYPE_REQUEST_SMS_LOGIN = "requestSmsLogin";
    public static final String TYPE_REQUEST_EMAIL_LOGIN = "requestEmailLogin";
    public static final String TYPE_PERMISSION = "permisssion";

    public static final String TYPE_OPEN_URL = "openUrl";

    /**
     * Container handed to every SingleFragmentManager created in this class; the current page is
     * looked up by R.id.frameLayout.
     */
    FrameLayout frameLayout;
    RelativeLayout btnLayout;

    Button backBtn;
    Button closeBtn;

    /**
     * Permissions that were denied while the system still allowed a rationale, kept per activity
     * instance; onRequestPermissionsResult uses it to tell a first denial from a later blocked
     * request.
     */
    private List<String> tempDeniedPermissionsList = new ArrayList<>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * 重置当前fragment的关闭按钮布局
     */
    private void resetCloseBtnLayout() {

        PnLog.d(TAG, "判读是否显示关闭按钮...");
        // The fragment in the container decides the close layout from the URL its web view was
        // first loaded with; a missing fragment, a non-BaseFragment or a fragment without a web
        // view leaves the layout unchanged. Called after the close button removes a page and
        // whenever a fragment view is destroyed.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (currentFragment == null) {
            PnLog.d(TAG, "currentFragment is null , return");
            return;
        }
        PnLog.d(TAG, "当前fragment，currentFragment：" + currentFragment.toString());
        if (currentFragment instanceof BaseFragment) {
            BaseFragment mBaseFragment = (BaseFragment) currentFragment;
            if (mBaseFragment.getPnWebview() != null) {
                String originalUrl = mBaseFragment.getPnWebview().getOriginalUrl();
                PnLog.d(TAG, "当前fragment，originalUrl：" + originalUrl);
                mBaseFragment.showCloseBtnLayout(originalUrl);
            } else {
                PnLog.d(TAG, "mBaseFragment.getPnWebview() is null");
            }
        }
    }

    private boolean mPrivateExitFlag = false;
    private boolean mPrivateExitFlag2 = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PnLog.d(TAG, "onWindowFocusChanged");
        // Re-hides the navigation bar whenever the window regains focus, because other windows can
        // bring it back: with button navigation the immersive-sticky flags are set, with gesture
        // navigation only API 30+ uses the insets controller, and older versions do nothing.
        if (hasFocus) {
            if (!NavigationUtils.isGestureNavigation()) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowInsetsController insetsController = getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.navigationBars());
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which otherwise return null
        // and leave the buttons without listeners.
        setContentView(R.layout.pn_activity_main);

        frameLayout = findViewById(R.id.frameLayout);
        btnLayout = findViewById(R.id.btnLayout);
        backBtn = findViewById(R.id.backBtn);
        closeBtn = findViewById(R.id.closeBtn);

        getNotchHeight();

        // Orientation 0 is the landscape case (getNotchHeight returns early for every other
        // value); only then is the keyboard-resize workaround attached.
        if (PnUtils.getScreenOrientation(this) == 0) {
            PnLog.d(TAG, "输入框页面自适应高度");
            AndroidBug5497Workaround.assistActivity(this);
        }

        // The on-screen back button goes through onBackPressed, so it gets the same script-first
        // handling as the system back key.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PnLog.d(TAG, "点击返回按钮");
                    onBackPressed();
                }
            });
        }

        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click on a button that is not visible is ignored, so a hidden close button
                    // cannot close a page.
                    if (v.getVisibility() != View.VISIBLE) {
                        PnLog.d(TAG, "不显示关闭按钮。");
                        return;
                    }
                    // The removal runs through JsUtils.executeMain so the fragment transaction
                    // happens on the main thread.
                    JsUtils.executeMain(new Runnable() {
                        @Override
                        public void run() {
                            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                            if (currentFragment == null) {
                                PnLog.e(TAG, "curFragment is null , return!");
                                return;
                            }
                            if (currentFragment instanceof BaseFragment) {
                                BaseFragment mBaseFragment = (BaseFragment) currentFragment;
                                PnLog.d(TAG, "closeBtn , close start...");
                                // Removes the current page through the manager stored on the
                                // fragment; when that leaves zero fragments the activity is
                                // finished, otherwise the page now on top re-evaluates its close
                                // layout.
                                SingleFragmentManager singleFragmentManager = mBaseFragment.getSingleFragmentManager();
                                if (singleFragmentManager != null) {
                                    PnLog.v(TAG, "closeBtn , 关闭 Fragment: " + mBaseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());
                                    singleFragmentManager.removeFragment(mBaseFragment);
                                    PnLog.v(TAG, "closeBtn , after, fragments num:" + singleFragmentManager.getFragmentNum());
                                    if (singleFragmentManager.getFragmentNum() == 0) {
                                        PnLog.d(TAG, "closeBtn , close 关闭页面");
                                        singleFragmentManager.finishActivity();
                                    } else {
                                        resetCloseBtnLayout();
                                    }
                                }
                                PnLog.d(TAG, "closeBtn , close end.");
                            } else {
                                PnLog.e(TAG, "curFragment is not BaseFragment , return!");
                            }
                        }
                    });
                }
            });
        }
        // Only in the China build, logs the push-related app ids from manifest metadata, printing
        // "-1" when a key is absent.
        if (PnUtils.isCN()) {
            PnLog.d_out_thirddata(TAG + " " + "配置com.huawei.hms.client.appid: " + PnUtils.getAppMetadata(this, "com.huawei.hms.client.appid", "-1"));
            PnLog.d_out_thirddata(TAG + " " + "配置com.hihonor.push.app_id: " + PnUtils.getAppMetadata(this, "com.hihonor.push.app_id", "-1"));
            PnLog.d_out_thirddata(TAG + " " + "配置vivo api_key: " + PnUtils.getAppMetadata(this, "com.vivo.push.api_key", "-1"));
            PnLog.d_out_thirddata(TAG + " " + "配置com.vivo.push.app_id: " + PnUtils.getAppMetadata(this, "com.vivo.push.app_id", "-1"));
        }
        // Registered before any page is shown so that view-destroy events of the very first
        // fragment also refresh the close layout.
        registerFragmentLifecycleCallbacks();
        Intent intent = getIntent();
        String type = null;
        if (intent != null) {
            type = intent.getStringExtra("type");
            Bundle bundle = intent.getBundleExtra("bundle");
            PnLog.d(TAG, "打开页面类型：" + type);

            // Each of these types shows a BaseFragment built from the intent's "bundle" extra and
            // returns; the store-review type instead ignores that bundle and loads a page packaged
            // in assets.
            if (TextUtils.equals(type, TYPE_PAYMENT)) {
                initFragment(bundle);
                return;
            }
            if (TextUtils.equals(type, TYPE_USERCENTER) || TextUtils.equals(type, TYPE_BUGREPORT)) {
                initFragment(bundle);
                return;
            }

            if (TextUtils.equals(type, TYPE_OPEN_SERVICE)) {
                initFragment(bundle);
                return;
            }

            if (TextUtils.equals(type, TYPE_STOREREVIEW)) {
                Bundle param = new Bundle();
                param.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/storereview.html");
                initFragment(param);
                return;
            }

            if (TextUtils.equals(type, TYPE_APP_REVIEW)) {
                initFragment(bundle);
                return;
            }
            if (TextUtils.equals(type, TYPE_REQUEST_LOGIN)) {
                initFragment(bundle);
                return;
            }
            if (TextUtils.equals(type, TYPE_REQUEST_SMS_LOGIN)
                    || TextUtils.equals(type, TYPE_REQUEST_EMAIL_LOGIN)
                    || TextUtils.equals(type, TYPE_PERMISSION)) {
                return;
            }

            if (TextUtils.equals(type, TYPE_OPEN_URL)) {
                initFragment(bundle);
                return;
            }
            // No known type matched, so the intent data is checked as a deeplink; a null intent
            // skips straight to the login page.
            PnLog.d(TAG, "dataString: " + intent.getDataString());
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                PnLog.d(TAG, "scheme: " + scheme + "  host：" + host);
                // The scheme test is a substring match, so any scheme containing "pnsdk"
                // qualifies. Checks run in order: a link with no action, authorizeIntent or
                // productIdentifier text only relaunches the app's launcher activity; an update
                // link is handled and returns; everything else goes to parseAction and this
                // activity finishes, since it shows no page for deeplinks.
                if (scheme != null && scheme.contains("pnsdk")) {
                    PnLog.d(TAG, "start launchIntent by deeplink!");
                    //启动app
                    if (onlyOpenApp(uri.toString())) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        startActivity(launchIntent);
                        return;
                    }
                    //Tap更新游戏
                    if (parseTapUpdateGame(uri.toString())) {
                        PnLog.d(TAG, "执行Tap更新游戏，return!");
                        return;
                    }
                    //未登录时先唤起应用
                    String uriStr = uri.toString();
                    // An authorize link while signed out first brings the app up; parseAction then
                    // shows the not-logged-in message and keeps the link in
                    // PnApplication.tempCache under "authorizeIntent".
                    if (!TextUtils.isEmpty(uriStr) && uriStr.contains("authorizeIntent")) {
                        if (!Api.isSigned()) {
                            PnLog.d(TAG, "authorizeIntent,未登录,唤起应用");
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            startActivity(launchIntent);
                        }
                    }

                    parseAction(uri.toString());
                    // The activity was only a deeplink entry point, so it closes once the action
                    // has been dispatched to the current activity or a broadcast.
                    finish();
                    return;
                }

            }

        }

        // Reached for a null intent, an unknown type, or data that is not a "pnsdk" deeplink:
        // shows the main login page with parameters from PnFragmentParamsHelper.
        initLoginFragment();
    }

    /*
     * 判断并获取刘海高度
     * */
    private void getNotchHeight() {
        try {
            //非横屏时不需要获取刘海高度
            if (PnUtils.getScreenOrientation(this) != 0) {
                PnLog.d(TAG, "竖屏不需要获取刘海高度");
                return;
            }
            final View decorView = getWindow().getDecorView();

            // Insets are read in a post to the decor view because getRootWindowInsets returns null
            // until the view is attached. The left safe inset is stored under "safeInsetLeft" only
            // on API 28 and above and only when the cutout reports bounding rects; in every other
            // case nothing is written, so an earlier stored value stays.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {

                        if (Build.VERSION.SDK_INT >= 28) {
                            DisplayCutout cutout = windowInsets.getDisplayCutout();
                            if (cutout != null) {
                                List<Rect> rects = cutout.getBoundingRects();
                                if (rects == null || rects.size() == 0) {
                                    PnLog.d(TAG, "rects==null || rects.size()==0,不是缺口屏");
                                } else {
                                    //取左侧安全区距离作为刘海高度
                                    int notchHeight = cutout.getSafeInsetLeft();
                                    PnSP.put("safeInsetLeft", notchHeight);
                                    PnLog.d(TAG, "获得刘海高度：" + notchHeight);
                                }
                            } else {
                                PnLog.d(TAG, "没获得刘海高度：0");
                            }
                        }
                    } else {
                        PnLog.d(TAG, "未获得刘海高度：0");
                    }
                }
            });
        } catch (Exception e) {
            PnLog.d(TAG, "获取刘海高度发生异常：0");
            e.printStackTrace();
        }
    }

    /**
     * 注册fragment生命周期监听回调
     */
    private void registerFragmentLifecycleCallbacks() {
        // Every callback only logs except onFragmentViewDestroyed, which refreshes the close
        // layout; the true argument also reports fragments of nested child fragment managers.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                super.onFragmentPreAttached(fm, f, context);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentPreAttached()  " + f.toString());
            }

            @Override
            public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                super.onFragmentAttached(fm, f, context);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentAttached()  " + f.toString());
            }

            @Override
            public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentPreCreated(fm, f, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentPreCreated()  " + f.toString());
            }

            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentCreated()  " + f.toString());
            }

            @Override
            public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentActivityCreated(fm, f, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentActivityCreated()  " + f.toString());
            }

            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentViewCreated()  " + f.toString());
            }

            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentStarted(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentStarted()  " + f.toString());
            }

            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentResumed(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentResumed()  " + f.toString());
            }

            @Override
            public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentPaused(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentPaused()  " + f.toString());
            }

            @Override
            public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentStopped(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentStopped()  " + f.toString());
            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                super.onFragmentSaveInstanceState(fm, f, outState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentSaveInstanceState()  " + f.toString());
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentViewDestroyed()  " + f.toString());
                // Lets the page left in the container re-evaluate its close button after another
                // fragment's view is torn down.
                resetCloseBtnLayout();
            }

            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDestroyed(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentDestroyed()  " + f.toString());
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDetached(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentDetached()  " + f.toString());
            }
        }, true);
    }

    private boolean onlyOpenApp(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "唤起app...");
            return true;
        }

        if (!uriStr.contains("action")
                && !uriStr.contains("authorizeIntent")
                && !uriStr.contains("productIdentifier")
        ) {
            PnLog.d(TAG, "唤起app.");
            return true;
        }
        PnLog.d(TAG, "不需要唤起app...");
        return false;
    }

    /**
     * Returns true when the link was fully handled: with in-app update supported, the update
     * starts and this instance is recorded for the onPause/onResume checks; without it, the
     * "placeholder" URL opens in a web page and this activity finishes. Returns false for
     * non-update links and for update links lacking a download URL, so onCreate goes on to
     * parseAction.
     */
    private boolean parseTapUpdateGame(String uriStr) {
        PnLog.d(TAG, "解析Tap更新唤起:" + uriStr);

        if (isTapUpdateGame(uriStr)) {
            if (TapHelper.isSupportTapUpdate(this)) {
                TapHelper.updateGame(this, new TapHelper.PnTapUpdateCallback() {
                    @Override
                    public void onCancel() {
                        PnLog.d(TAG, "取消更新");
                        // Both keys are cleared before finishing so a later resume does not match
                        // this instance again.
                        PnSP.put("tapupdate_activity_id", "");
                        PnSP.put("tapupdate_was_paused", false);
                        finish();
                    }
                });
                // Written after updateGame returns; an activity's toString() is its class name
                // plus hash code, which onPause and onResume compare to recognise this instance.
                PnSP.put("tapupdate_was_paused", false);
                String activityId = PnMainActivity.this.toString(); // 可以使用 toString() 作为唯一标识
                PnSP.put("tapupdate_activity_id", activityId);
                PnLog.d(TAG, "当前调用tapupdate_activity_id的activityId = " + activityId);

                return true;
            } else {
                PnLog.d(TAG, "不支持使用Tap更新");
                String downloadUrl = getUpdateUrl(uriStr);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    PnLog.d(TAG, "手动更新地址:" + downloadUrl);
                    PnSDK.showWebContent(this, downloadUrl);
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the "action" query parameter equals "updateIntent" exactly; the contains
     * check just avoids parsing links without the word. Example: "?action=updateIntent" gives
     * true, "?action=updateIntentX" gives false.
     */
    private boolean isTapUpdateGame(String uriStr) {

        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "uriStr为空,不需要更新");
            return false;
        }

        if (uriStr.contains("action")) {
            Uri uri = Uri.parse(uriStr);
            String action = uri.getQueryParameter("action");
            PnLog.d(TAG, "action= " + action);
            if (TextUtils.equals(action, "updateIntent")) {
                return true;
            }
        }

        PnLog.d(TAG, "解析uriStr完成，不需要Tap更新唤起.");
        return false;
    }

    /**
     * Returns the "placeholder" query parameter, or "" (never null) when the link is empty, the
     * parameter is missing or its value is empty; the caller treats "" as having no manual
     * download page.
     */
    private String getUpdateUrl(String uriStr) {
        PnLog.d(TAG, "getDownloadUrl:" + uriStr);

        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "uriStr为空");
            return "";
        }
        if (uriStr.contains("placeholder")) {
            Uri uri = Uri.parse(uriStr);
            String downloadUrl = uri.getQueryParameter("placeholder");
            if (!TextUtils.isEmpty(downloadUrl)) {
                PnLog.d(TAG, "downloadUrl: " + downloadUrl);
                return downloadUrl;
            }
        }
        PnLog.d(TAG, "downloadUrl为空.");
        return "";
    }

    /**
     * Static so it can run without an instance; it acts through PnApplication.currentActivity and
     * PnApplication.mPnApplication. Dispatches on the "action" parameter: purchaseIntent,
     * authorizeIntent or serviceIntent. Any other action, or none, on a link that passed the word
     * filter only logs.
     */
    public static void parseAction(String uriStr) {
        PnLog.d(TAG, "解析deeplink...");
        if (!TextUtils.isEmpty(uriStr)) {
            if (uriStr.contains("action")
                    || uriStr.contains("productIdentifier")
                    || uriStr.contains("authorizeIntent")
            ) {
                Uri uri = Uri.parse(uriStr);
                String action = uri.getQueryParameter("action");
                PnLog.d(TAG, "解析deeplink>> action= " + action);
                if (TextUtils.equals(action, "purchaseIntent")) {
                    String productid = uri.getQueryParameter("productIdentifier");
                    // The purchase starts directly only when both svrid and nonce are non-empty;
                    // otherwise a PnSDKRequestPaymentNotification broadcast carries just the
                    // product id. Example: "?action=purchaseIntent&productIdentifier=p1&svrid=3"
                    // has no nonce, so a broadcast with productid "p1" is sent.
                    if (uriStr.contains("nonce") && uriStr.contains("svrid")) {
                        String svrid = uri.getQueryParameter("svrid");
                        String nonce = uri.getQueryParameter("nonce");
                        if (!TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(svrid)) {
                            PnLog.d(TAG, "解析deeplink>> 发起充值， svrid: " + svrid + " nonce: " + PnUtils.replaceStar(nonce));
                            PnSDK.payWithProductID(PnApplication.currentActivity, productid, svrid, nonce, null);
                        } else {
                            PnLog.w(TAG, "解析deeplink>> svrid: " + svrid + "  nonce:" + nonce + "  svrid or nonce is empty.");
                            PnLog.d(TAG, "解析deeplink>> 发送充值广播， productid: " + productid);
                            Intent intent = new Intent("PnSDKRequestPaymentNotification");
                            intent.putExtra("productid", productid);
                            // setPackage limits delivery to receivers inside this app.
                            intent.setPackage(PnApplication.mPnApplication.getPackageName());
                            PnApplication.mPnApplication.sendBroadcast(intent);
                        }
                    } else {
                        PnLog.d(TAG, "解析deeplink>> 发送充值广播， productid: " + productid);
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productid);
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                } else if (TextUtils.equals(action, "authorizeIntent")) {
                    String url = uri.getQueryParameter("url");
                    PnLog.d(TAG, "解析deeplink>> authorizeIntent,url: " + url);
                    // Signed in: the stored jwt is appended and the URL opens in a browser; an
                    // empty url parameter stops here without opening anything.
                    if (Api.isSigned()) {
                        //已登录，给予跳转
                        String jwt = (String) PnSP.get("jwt", "");
                        if (TextUtils.isEmpty(url)) {
                            PnLog.e(TAG, "解析deeplink>> url is empty,please check service config!");
                            return;
                        }
                        StringBuffer sb = new StringBuffer(url);
                        // A URL without '?' gets one before "&jwt=", giving "page?&jwt=<token>";
                        // with an existing query "page?a=1" becomes "page?a=1&jwt=<token>".
                        if (!url.contains("?")) {
                            PnLog.d(TAG, "解析deeplink>> url canot contains '?' ");
                            sb.append("?");
                        }
                        sb.append("&jwt=");
                        sb.append(jwt);

                        PnLog.d(TAG, "解析deeplink>> authorizeIntent append jwt: " + url);

                        PnUtils.startUrlByBrowser(PnApplication.mPnApplication, sb.toString(), true);

                    } else {
                        PnLog.i(TAG, "解析deeplink>> 未登录，给出提示");
                        PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");
                        PnApplication.tempCache.put("authorizeIntent", uriStr);
                        PnLog.d(TAG, "记录deeplink链接，登录完成附带jwt后跳转." + uriStr);
                    }

                } else if (TextUtils.equals(action, "serviceIntent")) {
                    // The extras map receives only the "action" and "name" parameters; srvid,
                    // nickname and version are read separately below for the pages that take them.
                    String name = uri.getQueryParameter("name");
                    Map<String, String> extras = new HashMap<>();
                    Set<String> parames = uri.getQueryParameterNames();
                    for (String param : parames) {
                        if ("action".equals(param) || "name".equals(param)) {
                            extras.put(param, uri.getQueryParameter(param));
                        }
                    }
                    // "name" selects the page; the three checks are separate ifs, but one name can
                    // equal at most one of the distinct constants, so at most one page opens. A
                    // name matching none opens nothing.
                    if (TextUtils.equals(PnMainActivity.TYPE_OPEN_SERVICE, name)) {
                        PnLog.d(TAG, "通过deeplink调用openService");
                        PnSDK.openService(PnApplication.currentActivity, name, extras);
                    }
                    if (TextUtils.equals(PnMainActivity.TYPE_BUGREPORT, name)) {
                        String srvid = uri.getQueryParameter("srvid");
                        String nickname = uri.getQueryParameter("nickname");
                        String version = uri.getQueryParameter("version");

                        // Missing parameters become empty strings so the SDK calls always receive
                        // non-null values.
                        srvid = srvid == null ? "" : srvid;
                        nickname = nickname == null ? "" : nickname;
                        version = version == null ? "" : version;

                        PnLog.d(TAG, "通过deeplink调用bugReport");
                        PnSDK.bugReport(PnApplication.currentActivity, srvid, nickname, version, extras);
                    }
                    if (TextUtils.equals(PnMainActivity.TYPE_USERCENTER, name)) {
                        String srvid = uri.getQueryParameter("srvid");
                        String nickname = uri.getQueryParameter("nickname");
                        String version = uri.getQueryParameter("version");

                        srvid = srvid == null ? "" : srvid;
                        nickname = nickname == null ? "" : nickname;
                        version = version == null ? "" : version;

                        PnLog.d(TAG, "通过deeplink调用userCenter");
                        PnSDK.userCenter(PnApplication.currentActivity, srvid, nickname, version, extras);
                    }
                }
            } else {
                PnLog.w(TAG, "解析deeplink>> uri不符合要求");
            }
        } else {
            PnLog.w(TAG, "解析deeplink>> uri is empty,return");
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the intent returned by getIntent; onResume, which runs after this, then
        // acts on the new type or extra, while the page shown in onCreate is not rebuilt.
        super.onNewIntent(intent);
        PnLog.d_out(TAG, "onNewIntent()");

        if (intent != null) {
            String result = intent.getStringExtra("type");
            String extra = intent.getStringExtra("extra");
            PnLog.d(TAG, "onNewIntent result: " + result + " extra: " + extra);
            setIntent(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查是否是Tap更新Activity恢复
        if (TextUtils.equals(PnMainActivity.this.toString(),(String) PnSP.get("tapupdate_activity_id", ""))
                && (Boolean)PnSP.get("tapupdate_was_paused", false)) { // 检查是否曾经暂停过
            PnLog.d(TAG, "检测到Tap更新Activity恢复，可能是系统询问框被取消，关闭Activity");
            PnSP.put("tapupdate_activity_id", ""); // 清除标识
            PnSP.put("tapupdate_was_paused", false);
            // 关闭Activity
            finish();
            return;
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "PnSDKPassportNotification")) {
                }
            }
        };
        // A new receiver is built on every resume, but registBroadcast keeps only the first, so
        // one receiver stays registered until onDestroy.
        registBroadcast(receiver);
        Intent bintent = getIntent();
        if (bintent != null) {
            // The permission page opens only when extra is "sdk"; each branch blanks the extra or
            // type in the current intent afterwards so the same intent does not open the page
            // again on the next resume.
            String type = bintent.getStringExtra("type");
            if (TextUtils.equals(type, TYPE_PERMISSION)) {
                String extra = bintent.getStringExtra("extra");
                if (TextUtils.equals(extra, "sdk")) {
                    requestPermissionFragment();
                    bintent.putExtra("extra", "");
                }
            } else if (TextUtils.equals(type, TYPE_REQUEST_SMS_LOGIN)) {
                requestSmsLoginFragment();
                bintent.putExtra("type", "");
            } else if (TextUtils.equals(type, TYPE_REQUEST_EMAIL_LOGIN)) {
                requestEmailLoginFragment();
                bintent.putExtra("type", "");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the instance recorded by the update flow is tracked. The 2000 ms check finishes it
        // if it is still recorded and still marked paused, which covers a prompt dismissed without
        // a resume; it does nothing if the activity is already finishing or destroyed.
        if (TextUtils.equals(toString(),(String) PnSP.get("tapupdate_activity_id", ""))) {
            PnLog.d(TAG, "Tap更新Activity暂停，可能是系统询问框显示");
            PnSP.put("tapupdate_was_paused", true);
            // 启动一个延迟任务，检查Activity是否长时间处于暂停状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    String ActivityId = PnMainActivity.this.toString();
                    String tapActiviryId = (String)PnSP.get("tapupdate_activity_id", "");
                    boolean tapPaused = (Boolean)PnSP.get("tapupdate_was_paused", false);
                    if (TextUtils.equals(ActivityId,tapActiviryId) && tapPaused) { // 如果仍然是暂停状态且标记未被清除
                        PnLog.d(TAG, "检测到Tap更新Activity长时间暂停，可能是系统询问框取消后Activity未关闭，主动关闭Activity");
                        PnSP.put("tapupdate_activity_id", "");
                        PnSP.put("tapupdate_was_paused", false);
                        finish();
                    }
                }
            }, 2000); // 2秒后检查
        }
    }

    /**
     * The receiver registered by registBroadcast; non-null means registered, and onDestroy
     * unregisters it.
     */
    private BroadcastReceiver mBroadcastReceiver;

    private void registBroadcast(BroadcastReceiver receiver) {
        if (mBroadcastReceiver != null) return; // 已注册过，onDestroy时注销
        mBroadcastReceiver = receiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PnSDKPassportNotification");
        PnLog.d(PnMainActivity.TAG, "注册广播接收器");
        // From API 33 the overload with RECEIVER_NOT_EXPORTED is used so broadcasts from other
        // apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= 33) { //兼容各版本
            registerReceiver(mBroadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 回调函数结果获取
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to each third-party login or payment helper with the same
        // request code; one helper is called only when present and two only on the matching OS.
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.d(PnMainActivity.TAG, String.format(Locale.CHINA, "onActivityResult(%s , %s)", requestCode, resultCode));

        GoogleHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);

        if (TencentHelper.hasTencent()) {
            TencentHelper.onActivityResult(requestCode, resultCode, data);
        }
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiLoginHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
            HuaweiIAPHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PnLog.d(PnMainActivity.TAG, "接受权限请求结果：");
        String permission;
        // Only results for Api.REQUEST_PERMISSION_CODE are handled; an empty permissions or
        // results array is treated as a cancelled request and reports nothing.
        if (requestCode == Api.REQUEST_PERMISSION_CODE) {
            if (permissions == null || permissions.length == 0) {
                PnLog.e(TAG, "您收到空的权限数组，视为取消。");
                return;
            }
            if (grantResults == null || grantResults.length == 0) {
                PnLog.e(TAG, "您收到空的结果数组，视为取消。");
                return;
            }
            // If any permission in the batch was not granted, a single failure broadcast with the
            // first non-granted result code is sent, then the loop stops.
            for (int result : grantResults) {
                if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // 有权限未授予：通知Api.requestPermissions的监听者失败（全部授予时由Api发送成功广播）
                    sendBroadcast(new Intent(Api.REQUEST_PERMISSION_ACTION).putExtra("responseCode", result).setPackage(getPackageName()));
                    break;
                }
            }
            // The rest of the handling looks only at the first permission and its result; a grant
            // goes straight to Api.onRequestPermissionsResult below.
            permission = permissions[0];
            int grantResult = grantResults[0];
            if (grantResult == android.content.pm.PackageManager.PERMISSION_DENIED) {
                // After a denial the rationale call returns true while the user can still be
                // asked. Example: first denial gives true, so the permission joins the list, is
                // saved as denied and reported as PERMISSION_DENIED (-1); a later denial with the
                // rationale false finds it in the list or in Api's record, reports 100, saves it
                // as prohibited and, for POST_NOTIFICATIONS, sets request_notification_over.
                boolean isDeniedPermission = shouldShowRequestPermissionRationale(permission);
                if (isDeniedPermission) {
                    PnLog.d(PnMainActivity.TAG, "请求权限被拒绝");
                    tempDeniedPermissionsList.add(permission);
                }
                boolean hasDeniedPermission = Api.getInstance().isDeniedPermission(permission);
                if (!isDeniedPermission && (tempDeniedPermissionsList.contains(permission) || hasDeniedPermission)) {
                    PnLog.d(PnMainActivity.TAG, "已经禁止权限");
                    Api.getInstance().onRequestPermissionsResult(permissions[0], 100);
                    Api.getInstance().saveProhibitPermission(permission);
                    if (TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                        PnSP.put("request_notification_over", true);
                    }
                    return;
                }
                // Recorded so that a later denial with a false rationale is recognised as blocked
                // even in a new activity instance.
                Api.getInstance().saveDeniedPermission(permission);

                PnLog.d(PnMainActivity.TAG, "是否禁止，是否允许显示系统授权UI " + isDeniedPermission);
            }
            Api.getInstance().onRequestPermissionsResult(permissions[0], grantResults[0]);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistering pairs with the single registration in registBroadcast and releases the
        // receiver with the activity.
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            PnLog.d(PnMainActivity.TAG, "取消注册广播接收器");
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Each call wraps the same container and fragment manager in a new SingleFragmentManager and
     * shows BaseFragment with the given bundle.
     */
    private void initFragment(Bundle bundle) {
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    private void initLoginFragment() {
        PnLog.d_out(TAG, "signIn: 加载登录页面");
        Bundle bundle = PnFragmentParamsHelper.getMainParams();
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        singleFragmentManager.show(BaseFragment.class, bundle, false);
    }

    private void requestSmsLoginFragment() {
        PnLog.v(TAG, "requestLoginFragment");
        Bundle bundle = PnFragmentParamsHelper.getRequestSmsLoginParams(getIntent());
        String extra = getIntent().getStringExtra("extra");
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        // Without "bind" in extra the SMS page goes through replaceFragment; for "bind" it goes
        // through show like the other pages.
        if (!TextUtils.equals(extra, "bind")) {
            singleFragmentManager.replaceFragment(BaseFragment.class, bundle);
        } else {
            singleFragmentManager.show(BaseFragment.class, bundle, false);
        }
    }

    private void requestEmailLoginFragment() {
        PnLog.v(TAG, "requestEmailLoginFragment");
        Bundle bundle = PnFragmentParamsHelper.getRequestEmailLoginParams(getIntent());
        String extra = getIntent().getStringExtra("extra");
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        // Same choice as the SMS page: replaceFragment unless extra is "bind", show otherwise.
        if (!TextUtils.equals(extra, "bind")) {
            PnLog.d(TAG, "requestEmailLoginFragment,replaceFramment");
            singleFragmentManager.replaceFragment(BaseFragment.class, bundle);
        } else {
            PnLog.d(TAG, "requestEmailLoginFragment,show");
            singleFragmentManager.show(BaseFragment.class, bundle, false);
        }
    }

    private void requestPermissionFragment() {
        PnLog.v(TAG, "requestPermissionFragment()");
        Bundle bundle = PnFragmentParamsHelper.getRequestPermissionParams(getIntent());
        SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        // Unlike the other pages, the permission page uses PnPermissionFragment and passes true as
        // the third argument.
        singleFragmentManager.show(PnPermissionFragment.class, bundle, true);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        PnLog.d(PnMainActivity.TAG, "点击返回按钮，通知JS处理返回按钮事件");
        // Walks fragments from the last added backwards and uses the first visible BaseFragment.
        // Whether its page defines the back function is reported in a callback: if it does, back
        // is handed to PnSDK.proceeBackNavigation() in the page and native handling does not run;
        // if not, backNavigation runs. The super call only happens inside backNavigation, hence
        // the suppressed lint.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            PnLog.d(TAG, "页面中不存在fragments，执行原生返回按钮事件");
            backNavigation();
            return;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment currentFragment = fragments.get(i);
            if (currentFragment != null) {
                if (currentFragment.isVisible() && currentFragment instanceof BaseFragment) {
                    final BaseFragment baseFragment = (BaseFragment) currentFragment;
                    final PnWebView pnWebview = baseFragment.getPnWebview();
                    baseFragment.checkIfFunctionExists(new BaseFragment.ICheckIfFunctionExistsListener() {
                        @Override
                        public void checkIfFunctionExists(boolean isFunctionExist) {
                            if (isFunctionExist) {
                                PnLog.w(PnMainActivity.TAG, "JS处理返回事件callJs>> javascript:PnSDK.proceeBackNavigation()");
                                JsUtils.executeMain(new CallJsThread(pnWebview, "javascript:PnSDK.proceeBackNavigation()"));
                            } else {
                                PnLog.d(PnMainActivity.TAG, "页面中不存在BaseFragment，执行原生返回按钮事件");
                                backNavigation();
                            }
                        }
                    });
                    // Returns right after starting the check, so the fallback below runs only when
                    // no visible BaseFragment exists.
                    return;
                }
            }
        }
        PnLog.d(PnMainActivity.TAG, "保底执行原生返回按钮事件");
        backNavigation();
        return;
    }

    public void backNavigation() {
        PnLog.d(PnMainActivity.TAG, "开始执行原生返回按钮事件");
        // Posted to the UI thread because it is also reached from the script-check callback.
        // Order: registered back handlers first, then onBackEvent, then the default activity back;
        // any exception is logged instead of crashing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PnBackHandlerHelper.handleBackPress(PnMainActivity.this)) {
                        return;
                    }
                    if (onBackEvent()) {
                        return;
                    }
                    PnMainActivity.super.onBackPressed();
                } catch (Exception e) {
                    PnLog.e(TAG, "backNavigation()返回键发送异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks only at the last fragment in the list. The wait page and pages with a hidden close
     * button ask whether to exit the game and consume the back press. Otherwise the web view steps
     * back when canGoBackOrForward(-2) holds, which needs at least two entries behind the current
     * one: with history A, B, C at C it goes to B, but at B it is not handled.
     */
    private boolean onBackEvent() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handled = false;
        if (fragments != null && fragments.size() > 0) {
            Fragment currentFragmet = fragments.get(fragments.size() - 1);
            if (currentFragmet != null) {
                if (currentFragmet.isVisible() && currentFragmet instanceof BaseFragment) {
                    if (TextUtils.equals(currentFragmet.getClass().getName(), PnWaitFragment.class.getName())) {
                        PnUtils.isExitGame(PnMainActivity.this);
                        return true;
                    }
                    PnLog.d(TAG, "处理返回操作>> onKeyDown: currentFragmet: " + currentFragmet.getClass().getName());
                    BaseFragment baseFragment = (BaseFragment) currentFragmet;
                    if (baseFragment.isHiddenClose()) {
                        PnUtils.isExitGame(PnMainActivity.this);
                        return true;
                    }
                    PnWebView pnWebView = baseFragment.getPnWebview();
                    if (pnWebView.canGoBackOrForward(-2)) {
                        PnLog.d(TAG, "处理返回操作>> pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));
                        pnWebView.goBack();
                        PnLog.d(TAG, "处理返回操作>> pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));
                        handled = true;
                    } else {
                        PnLog.d(TAG, "处理返回操作>> pnWebView can not GoBack!");
                        // When the web view cannot go back and this is the only fragment or
                        // back-stack entry, the activity finishes yet false is still returned, so
                        // backNavigation also runs the default activity back.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 1 || fragments.size() == 1) {
                            PnLog.d(TAG, "处理返回操作>> pnWebView can not GoBack , last one fragment,finish!");
                            finish();
                            handled = false;
                        } else {
                            handled = false;
                        }
                    }
                }
                // A last fragment that is neither a BaseFragment nor visible finishes its
                // activity, even though back is reported as not handled.
                if (currentFragmet != null && !(currentFragmet instanceof BaseFragment) && !currentFragmet.isVisible()) {
                    currentFragmet.getActivity().finish();
                }
            }
            return handled;
        }
        return handled;
    }

    public boolean isPrivateExitFlag() {
        return mPrivateExitFlag;
    }

    public void setPrivateExitFlag(boolean mPrivateExitFlag) {
        this.mPrivateExitFlag = mPrivateExitFlag;
    }

    public boolean isPrivateExitFlag2() {
        return mPrivateExitFlag2;
    }

    public void setPrivateExitFlag2(boolean mPrivateExitFlag2) {
        this.mPrivateExitFlag2 = mPrivateExitFlag2;
    }
}
