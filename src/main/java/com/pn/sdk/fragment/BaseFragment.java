/*
 * Hosts one SDK web page in a PnWebView configured from fragment arguments ("url", "result",
 * "type", "openBilling", "sdkOpenTerm"). onCreateView inflates the layout and installs the JsApi
 * bridge. onViewCreated then sets the anti-addiction and close-button state and calls
 * onSetPnWebview, which installs the clients and loads the url. A main-frame network error swaps
 * in a bundled error page that receives the failed url as "refer" in its page data, and back press
 * then exits. Non-web schemes are sent to other apps, the store or the browser instead of being
 * loaded. onDestroy releases the receiver, the anti-addiction pause and the WebView.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.backHandler.IFragmentBackHandler;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back handling goes through IFragmentBackHandler: onBackPressed returns true when it has consumed
 * the press itself.
 */
public class BaseFragment extends Fragment implements IFragmentBackHandler {
    private static final String TAG = "PnSDK BaseFragment";
    protected SingleFragmentManager singleFragmentManager;

    public void setSingleFragmentManager(SingleFragmentManager singleFragmentManager) {
        this.singleFragmentManager = singleFragmentManager;
    }

    public SingleFragmentManager getSingleFragmentManager() {
        return singleFragmentManager;
    }

    /**
     * Assigned in onCreateView and set to null in onDestroy; setReplaceUrl, checkIfFunctionExists
     * and onBackPressed must only be called between those two points.
     */
    protected PnWebView pnWebview;


    protected View webviewLayoutView;
    /**
     * Written by setHiddenClose and reset to false by openErrorHtml; its only visible effect comes
     * through setShowCloseLayout, which updates canBack.
     */
    private boolean hiddenClose = false;
    /**
     * Set when PnApplication.checkAntiAddiction accepts the page url; onDestroy then asks
     * PnApplication to check whether anti-addiction should resume.
     */
    public boolean disableAntiAddiction;
    /**
     * True from the moment a main-frame network error opens error.html until a page other than
     * error.html starts loading; while it is true, back press exits through PnUtils.isExitGame.
     */
    boolean isReceivedError = false;
    private boolean isClose = false;
    /**
     * Mirrors !hiddenClose through setShowCloseLayout; when it is true, onBackPressed returns
     * false without consulting PnBackHandlerHelper.
     */
    private boolean canBack = false;

    public PnWebView getPnWebview() {
        return pnWebview;
    }

    private String tempAction = "";
    /**
     * Kept so that onDestroy can unregister it; it stays null unless this is a terms page opened
     * with sdkOpenTerm.
     */
    private BroadcastReceiver termReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PnLog.d(TAG, "onCreateView()");

        //加载布局文件
        webviewLayoutView = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = webviewLayoutView.findViewById(R.id.pnWebview);
        // Set webview transparent
        pnWebview.setBackgroundColor(Color.TRANSPARENT);

        // openBilling keeps its field default of true unless the arguments carry the key; a
        // CN-region build then forces it to false either way.
        if (getArguments() != null && getArguments().containsKey("openBilling")) {
            openBilling = getArguments().getBoolean("openBilling");
        }

        if (PnUtils.isCN()) {
            PnLog.w(TAG, "当前是国内包（region==cn），不初始化mBillingManager");
            openBilling = false;
        }


        // The bridge is added before onSetPnWebview calls loadUrl, so the first page already finds
        // PnSDKNative. The boolean is passed by value, so later changes to openBilling do not
        // reach this JsApi.
        pnWebview.addJavascriptInterface(new JsApi(getActivity(), this,openBilling), "PnSDKNative");
        // type is read here, before onViewCreated compares it with main to hide the close control.
        if (getArguments() != null && getArguments().containsKey("type")) {
            type = getArguments().getString("type");
            PnLog.d(TAG, "页面类型：" + type);
            if (TextUtils.equals(type, "main")) {
            }
        }

        // The orientation is decided from the target in the result argument, not from type.
        screenOrientation();
        return webviewLayoutView;
    }

    /**
     * 配置Activity是否支持横屏
     */
    private void screenOrientation() {
        //类型为留言板的情况下，检查后台配置
        if (TextUtils.equals(getPageType(), "bugReport")) {
            // Only a bugReport target consults the remote config; any value other than portrait
            // leaves the activity orientation unchanged.
            String orientation = PnConfigParameterUtil.getConfig("custom_orientation");
            PnLog.d(TAG, "配置屏幕方向: " + orientation);
            //如果是竖屏
            if (TextUtils.equals(orientation, "portrait")) {
                // Android 8 上不设置屏幕方向
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Parses the result argument as JSON and returns its target string. Missing arguments, an
     * empty result, malformed JSON or a missing target key all yield an empty string. For example,
     * a result of {"target":"bugReport"} returns bugReport.
     */
    private String getPageType() {
        if (getArguments() == null) {
            PnLog.e(TAG, "getPageType() , 获取页面参数失败，return");
            return "";
        }
        String result = getArguments().getString("result");
        PnLog.d(TAG, "页面接收到参数: " + result);
        if (TextUtils.isEmpty(result)) return "";
        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject(result);
            if (resultObj.has("target")) {
                String target = resultObj.getString("target");
                PnLog.d(TAG, "target: " + target);
                return target;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Defaults to true; onCreateView may overwrite it before constructing JsApi.
     */
    boolean openBilling = true;
    /**
     * Empty unless the type argument is present; a value of main marks the last page, whose close
     * control is hidden.
     */
    private String type = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PnLog.d(TAG, "onViewCreated()");

        //最后一层界面不允许打开close button
        if (TextUtils.equals(type, "main")) {
            setHiddenClose(true);
        }

        // Without arguments there is no url, so nothing is loaded and the WebView stays blank.
        if (getArguments() == null) {
            PnLog.e(TAG, "获取页面参数失败，页面显示空白！return");
            return;
        }
        String url = getArguments().getString("url");

        if (PnApplication.checkAntiAddiction(url)) {// 不需要防沉迷的界面，暂停防沉迷功能
            PnLog.d(TAG, "暂停防沉迷功能");
            disableAntiAddiction = true;
        }
        PnUtils.checkCloseBtnStatus(this, url);

        // onSetPnWebview installs the clients before calling loadUrl, so the first page load
        // already goes through them.
        onSetPnWebview();

        // restoreState runs after onSetPnWebview has already called loadUrl with the url from the
        // arguments.
        if (savedInstanceState != null)
            pnWebview.restoreState(savedInstanceState);
    }

    /**
     * WebView配置
     */
    private void onSetPnWebview() {
        if (getArguments() == null) {
            PnLog.e(TAG, "获取页面参数失败，return");
            return;
        }
        final String url = getArguments().getString("url");
        String resultParams = getArguments().getString("result");
        PnLog.d(TAG, "loadurl: " + url + "\n resultParams:" + resultParams);
        // The raw result argument is stored on the PnWebView as page data; openErrorHtml later
        // reads it back and replaces it.
        pnWebview.setPageData(resultParams);

        // Dark rendering is turned off: API 33+ uses setAlgorithmicDarkeningAllowed, API 29–32
        // uses setForceDark, and below 29 nothing is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pnWebview.getSettings().setAlgorithmicDarkeningAllowed(false);
            } else {
                pnWebview.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }
        pnWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "onPageStarted:  " + url);
                // Loading error.html itself keeps the flag set, so back press still exits from the
                // error page; any other page clears it.
                if (!url.contains("error.html")) {
                    isReceivedError = false;
                }
                // showCloseBtnLayout only logs in this class; it is public and can be overridden.
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                PnLog.e(TAG, "onReceivedError:getUrl: " + request.getUrl() + " isForMainFrame: " + request.isForMainFrame());
                String description = error.getDescription().toString();
                PnLog.e(TAG, "onReceivedError:getErrorCode: " + error.getErrorCode() + " getDescription: " + description);
                // A cache-miss description is ignored entirely, so it neither opens the error page
                // nor sets isReceivedError.
                if (TextUtils.equals(description, "net::ERR_CACHE_MISS")) {
                    PnLog.e(TAG, "onReceivedError: 特殊判断，不处理");
                    return;
                }
                // Failures of subresources such as images or scripts are only logged; only a
                // main-frame failure replaces the page.
                if (request.isForMainFrame()) {
                    PnLog.e(TAG, "加载url发生错误，打开提示页面");
                    openErrorHtml(request, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL becomes an empty string, for which
                // shouldOverrideUrlLoadingInner returns false, so the WebView handles the load
                // itself.
                String url = (request != null && request.getUrl() != null) ? request.getUrl().toString() : "";
                PnLog.d(TAG, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
                if (request != null) {
                    String requestMsg = "getMethod:" + request.getMethod() + " getRequestHeaders:" + request.getRequestHeaders() + " isForMainFrame:" + request.isForMainFrame() + " hasGesture:" + request.hasGesture();
                    PnLog.d(TAG, "requestMsg info: " + requestMsg);
                    PnLog.d(TAG, "request.isRedirect(): " + request.isRedirect());
                }

                // 使用shouldOverrideUrlLoadingInner来处理deeplink
                if (shouldOverrideUrlLoadingInner(url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        pnWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                PnLog.d(TAG, "onConsoleMessage 页面加载发生JS错误");
                if (consoleMessage != null) {
                    String errorMsg = consoleMessage.messageLevel() + ":\"" + consoleMessage.message() + "\", source:" + consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + ")";
                    PnLog.e(TAG, "js errorMsg: " + errorMsg);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is held until onActivityResult. Returning true tells the WebView
                // that the chooser is handled, so the callback must later receive a value. A
                // second chooser overwrites any pending callback.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

        });
        // 如果是和SDK本地条款对接的sdk 条款是否agree的处理
        if (getArguments() != null && getArguments().containsKey("sdkOpenTerm")) {
            PnLog.d(TAG, "原生SDK打开条款url");
            if (getArguments().getBoolean("sdkOpenTerm")
                    && (url.contains("term.html") || url.contains("term_cn.html"))
            ) {// 中文、英文条款term.html和term_cn.html
                //在条款界面，而且是由SDK主动拉起条款 注册广播
                PnLog.d(TAG, "原生SDK打开条款url，注册广播");
                registerTermReceiver();
            }
        }
        // The load comes last, so both clients and any terms receiver are already in place.
        pnWebview.loadUrl(url);
    }

    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that ties onActivityResult back to the chooser started in
     * openImageChooserActivity.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(Intent.createChooser(i, "Image Video Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.i(TAG, "onActivityResult");
        // Results are forwarded only when the request code matches and a callback is still
        // pending.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Builds the Uri array for the pending callback and then clears the callback, so each chooser
     * receives at most one value.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // A cancelled pick or a null intent delivers null to the callback.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData with one Uri per item; for example, three
                // chosen images give a 3-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a single data URI is present, it replaces any array built from ClipData.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * 1. 判断是不是intent的scheme，能被系统解析则直接打开，否则尝试按host包名启动应用
     * 2. 判断是不是http/https/file的scheme，不是的话先尝试拦截intent，否则交给浏览器打开
     * <p>
     * return true表示url是自定义协议类型，已经被处理，无需load新的url;
     * false表示http或file类型，调用WebView自己加载处理;
     */
    protected boolean shouldOverrideUrlLoadingInner(final String url) {
        // An empty url returns false, so the WebView loads it normally.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adding BROWSABLE and clearing the component and selector means only
                            // browsable activities that match the intent's filters can resolve it,
                            // not a component named inside the URI.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            PackageManager packegeManager = null;
                            ResolveInfo info = null;
                            if (getActivity() != null) {
                                packegeManager = getActivity().getPackageManager();
                                // 判断intent是否可以被解析
                                info = packegeManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            }
                            // When nothing resolves or there is no activity, the else branch
                            // treats the URI host as a package name.
                            if (info != null) {
                                PnLog.d(TAG, "ResolveInfo not null!");
                                getActivity().startActivity(intent);
                                return true;
                            } else {
                                String packName = uri.getHost();
                                if (!TextUtils.isEmpty(packName)) {
                                    PnLog.d(TAG, "packName: " + packName);
                                    // 尝试打开应用
                                    Intent launchintent = null;
                                    if (packegeManager != null) {
                                        launchintent = packegeManager.getLaunchIntentForPackage(packName);
                                    }
                                    if (launchintent != null) {
                                        getActivity().startActivity(launchintent);
                                        return true;
                                    } else {
                                        PnLog.d(TAG, packName + "not install or not config queries!");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        PnLog.e(TAG, "parse intent has exception!");
                        e.printStackTrace();
                    }
                }
                // Also reached after intent handling failed. Only http, https and file fall
                // through to return false; the comparison is case-sensitive, and a null scheme
                // never matches.
                if (!HTTP_SCHEMES.contains(uri.getScheme())) {
                    // 如果是不正确的intent，则屏蔽
                    if (interceptIntent(url)) {
                        PnLog.d(TAG, "拦截intent成功!");
                        return true;
                    }
                    // 其他的交给浏览器打开
                    PnUtils.startUrlByBrowser(getActivity(), url, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拦截intent
     * @param intentUri
     * @return 是否拦截成功
     */
    private boolean interceptIntent(String intentUri) {
        PnLog.d(TAG, "拦截intent , url: " + intentUri);
        if (TextUtils.isEmpty(intentUri)) return false;
        // intent://uri#Intent;package=packageName;scheme=schemeName;end;

        if (intentUri.startsWith("intent://")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                if (getActivity() != null) {
                    String packageName = intent.getPackage();
                    PnLog.d(TAG, "拦截intent>>packageName: " + packageName);
                    Intent packageIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (packageIntent != null) {
                        PnLog.d(TAG, "拦截intent>>应用已安装");
                    } else {
                        PnLog.d(TAG, "拦截intent>>应用未安装，跳转到应用商店");
                        if (!TextUtils.isEmpty(packageName)) {
                            packageName = "market://details?id=" + packageName;
                            Intent intent_market = new Intent(Intent.ACTION_VIEW);
                            intent_market.setData(Uri.parse(packageName));
                            // Without an app that handles market: links this throws
                            // ActivityNotFoundException, which is caught below and gives false.
                            startActivity(intent_market);
                            return true;
                        }
                    }
                }
            } catch (URISyntaxException | ActivityNotFoundException e) {
                PnLog.e(TAG, "拦截intent>>发生异常：");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 判断intent能否被指定包中的Activity处理
     *
     * @param context
     * @param intent
     * @param pkgName
     * @return
     */
    public static boolean hasActivity(Context context, Intent intent, String pkgName) {
        // Returns true as soon as any activity from pkgName resolves the intent with
        // MATCH_DEFAULT_ONLY; an empty result list gives false.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            if (info.activityInfo.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }


    private final List<String> HTTP_SCHEMES = Arrays.asList("http", "https", "file");

    public boolean isHiddenClose() {
        return hiddenClose;
    }

    /**
     * The flag is stored immediately, but canBack is updated later on the UI thread; with no
     * activity, only the flag changes.
     */
    public void setHiddenClose(final boolean hiddenClose) {
        this.hiddenClose = hiddenClose;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setShowCloseLayout(!hiddenClose);
                }
            });
        } else {
            PnLog.e(TAG, "setHiddenClose(), getActivity is null!");
        }
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    public boolean isClose() {
        return isClose;
    }

    @Override
    public void onDestroy() {
        PnLog.i(TAG, "onDestroy()");
        super.onDestroy();
        // 关闭防沉迷通用逻辑
        if (disableAntiAddiction) {
            PnLog.d(TAG, "当前处于暂停防沉迷功能状态，检查是否需要恢复防沉迷...");
            PnApplication.checkRestartAntiAddiction();
        }
        // termReceiver is non-null only after registerTermReceiver has run.
        if (termReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(termReceiver);
        }
        // Stops loading, detaches the client so no further page callbacks reach this fragment,
        // clears history and cache, and blanks the page before dropping the reference; the delayed
        // error-page runnable checks for this null.
        if (pnWebview != null) {
            pnWebview.stopLoading();
            pnWebview.setWebViewClient(null);
            pnWebview.clearHistory();
            pnWebview.clearCache(true);
            pnWebview.loadUrl("about:blank");
            pnWebview = null;
        }
    }

    /**
     * Called from onPageStarted with every page url; here it only logs.
     */
    public void showCloseBtnLayout(String url) {
        PnLog.d(TAG, "showCloseBtnLayout() , return!");
    }

    /**
     * Only canBack follows the requested visibility; no view is changed here.
     */
    private void setShowCloseLayout(boolean visible) {
        canBack = visible;
        PnLog.d(TAG, "setShowCloseLayout() , return!");
    }

    public interface ICheckIfFunctionExistsListener {
        void checkIfFunctionExists(boolean exist);
    }

    /**
     * 检查PnSDK中的proceeBackNavigation函数是否存在
     *
     * @param listener
     */
    public void checkIfFunctionExists(final ICheckIfFunctionExistsListener listener) {
        PnLog.d(TAG, "检查页面是否存在proceeBackNavigation函数");
        // The callback receives the script result as a string; only the exact string true reports
        // true, and any other value reports false.
        pnWebview.evaluateJavascript("typeof PnSDK.proceeBackNavigation === 'function'", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                PnLog.d(TAG, "onReceiveValue: " + value);
                if ("true".equals(value)) {
                    listener.checkIfFunctionExists(true);
                } else {
                    listener.checkIfFunctionExists(false);
                }
            }
        });
    }

    /**
     * 加载指定的URL
     *
     * @param url
     */
    public void setReplaceUrl(String url) {
        PnLog.d(TAG, "**--setReplaceUrl()--** " + url);
        // Loads into the existing WebView, so history and page data stay, and onPageStarted runs
        // as for any other load.
        pnWebview.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        PnLog.i(TAG, "onBackPressed()" + toString());
        // The checks run in order: error state, then local or close-disabled pages, then canBack,
        // then PnBackHandlerHelper; the first match decides.
        if (isReceivedError) {
            PnLog.d(TAG, "onBackPressed() isReceivedError.");
            PnUtils.isExitGame(getActivity());
            return true;
        }

        // 如果发现当前页面是 file 类型开头的 url 则直接关闭 SDK
        String currentUrl = "";
        // getUrl is null before any page has loaded; it becomes an empty string so the tests below
        // work.
        if (pnWebview.getUrl() == null) {
            currentUrl = "";
        } else {
            currentUrl = pnWebview.getUrl();
        }
        PnLog.d(TAG, "currentUrl:" + currentUrl);

        // For example, the bundled error.html, or a url that contains disable_close_btn, exits
        // instead of navigating back.
        if (currentUrl.startsWith("file:///") || currentUrl.contains("disable_close_btn")) {
            PnLog.d(TAG, "onBackPressed() currentUrl.startsWith(file:///) || currentUrl.contains(disable_close_btn) ");
            PnUtils.isExitGame(getActivity());
            return true;
        }

        // 如果发现当前页面是可返回，则返回上级页面
        if (canBack) {
            PnLog.d(TAG, "onBackPressed() canBack.");
            return false;
        }
        return PnBackHandlerHelper.handleBackPress(this);
    }

    public String getTempAction() {
        return tempAction;
    }

    public void setTempAction(String tempAction) {
        this.tempAction = tempAction;
    }


    /**
     * 加载错误页面
     *
     * @param request
     * @param error
     */
    private void openErrorHtml(WebResourceRequest request, WebResourceError error) {
        PnLog.e(TAG, "页面加载发生错误");
        // hiddenClose is reset directly rather than through setHiddenClose, so canBack keeps its
        // current value.
        hiddenClose = false;
        // The flag is set before the network-url test, so even a non-network main-frame failure
        // makes back press exit.
        isReceivedError = true;
        String pageData = pnWebview.getPageData();
        String referUrl = request.getUrl().toString();
        PnLog.d(TAG, "referUrl: " + referUrl);
        // 只有网络请求出错时才显示错误页面
        if (!URLUtil.isNetworkUrl(referUrl)) {
            PnLog.d(TAG, "不是网络请求，不显示error.html");
            return;
        }
        String requestMsg = "getMethod:" + request.getMethod() + "getRequestHeaders:" + request.getRequestHeaders() + " isForMainFrame:" + request.isForMainFrame() + " hasGesture:" + request.hasGesture();
        PnLog.d(TAG, "error info: " + requestMsg);
        PnLog.d(TAG, "request.isRedirect(): " + request.isRedirect());

        PnLog.d(TAG, "加载" + request.getUrl() +
                "发生错误1 getErrorCode：" + error.getErrorCode() + " getDescription:" + error.getDescription());

        String pageDataWithRefer = "";
        // JSON-object page data is kept and extended; any other page data is dropped and only
        // refer is sent. For example, {"target":"bugReport"} becomes
        // {"target":"bugReport","refer":<failed url>}.
        if (PnUtils.isJSONObject(pageData)) {
            PnLog.d(TAG, "pageData is jsonStr");
            try {
                JSONObject jsonObject = new JSONObject(pageData);
                jsonObject.put("refer", referUrl);
                pageDataWithRefer = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 传参可以是json字符串，或者只传url（不是json，包含一些特殊字符，例如&=等
            PnLog.d(TAG, "pageData not jsonStr");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", referUrl);
                pageDataWithRefer = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PnLog.d(TAG, "页面加载发生错误，打开error页面 pageData: " + pageDataWithRefer);
        // The page data is set before the load so that error.html receives the refer field.
        pnWebview.setPageData(pageDataWithRefer);
        // The load is posted 50 ms later on the current thread's looper, after this callback
        // returns; the null check covers a fragment destroyed in between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pnWebview != null) {
                    pnWebview.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/error.html");
                }
            }
        }, 50);
    }

    public void registerTermReceiver() {
        // Listens for the PnSDKTermNotification action and calls onTermsAgreed for each such
        // broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PnSDKTermNotification");
        PnLog.d(TAG, "注册PnSDKTermNotification接收器");
        BroadcastReceiver closeAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PnLog.d(TAG, "PnSDKTermNotification onReceive");
                if (TextUtils.equals(intent.getAction(), "PnSDKTermNotification")) {
                    onTermsAgreed();

                }
            }
        };
        // Stored so that onDestroy can unregister it.
        termReceiver = closeAppReceiver;
        // From API 26 the receiver is registered with RECEIVER_NOT_EXPORTED, which keeps other
        // apps' broadcasts out where the platform honours the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(closeAppReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(closeAppReceiver, intentFilter);
        }
    }

    /**
     * Finishes the host activity only when the WebView still shows a terms page opened with
     * sdkOpenTerm and that page is the only fragment in the parent manager.
     * PnApplication.ignoreExitFlag is set before finish. In any other case nothing happens.
     */
    public void onTermsAgreed() {
        if (pnWebview != null) {
            String url = pnWebview.getUrl();
            if (url.contains("term.html") || url.contains("term_cn.html")) {
                PnLog.d(TAG, "同意条款后，判断当前是条款页面");
                // 是条款页，并且当前是由原生SDK场景打开的条款
                if (getArguments() != null && getArguments().containsKey("sdkOpenTerm") && getArguments().getBoolean("sdkOpenTerm")) {
                    PnLog.d(TAG, "同意条款后，判断当前是原生SDK打开的条款页面");
                    List<Fragment> fragments = getParentFragmentManager().getFragments();
                    // For example, a terms page opened on top of another fragment gives a size of
                    // 2, so the activity stays open.
                    if (fragments != null && fragments.size() == 1) {
                        PnLog.d(TAG, "同意条款后，判断当前是原生SDK打开的条款页面并且只有这一层页面，关闭该条款的Activity" + fragments.get(0).getActivity());
                        PnApplication.ignoreExitFlag = true;
                        fragments.get(0).getActivity().finish();
                    }
                }
            }
        }
    }
}
