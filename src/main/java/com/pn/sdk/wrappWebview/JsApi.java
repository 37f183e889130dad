/*
 * Bridges a WebView page to native SDK features: the page sends JSON commands, and native code
 * answers asynchronous requests by running PnSDK.resolvePromise in the page with the request's
 * promiseId. Method, the single @JavascriptInterface entry point, reads the "method" field and
 * dispatches to handlers for storage, navigation, notifications, login, ads and payment. Payment
 * goes to WeChat or Alipay, to Huawei IAP on HarmonyOS, or to a BillingManager created on demand
 * for Google Play. Billing callbacks carry no request context, so their results reach the page
 * through the promise id stored in mBillingPromiseId. A static set of finished transaction ids is
 * filled when the page finishes an order and pruned on each Google pending-purchase query, so
 * finished purchases are not reported again. Page and fragment work is posted to the main thread
 * through JsUtils.executeMain.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliPayHelper;
import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ProductDetailsHelper;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.permissions.baselibrary.overlay.setting.LSettingPage;
import com.pn.sdk.permissions.baselibrary.source.ActivitySource;
import com.pn.sdk.pnfloatwindow.PnFloatWindow;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.StoreReviewHelper;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.utils.ClipboardUtil;
import com.pn.sdk.utils.Parameter;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one WebView; all billing, navigation and promise plumbing below go through
 * the fields of that instance, except the processed-id set, which is static.
 */
public class JsApi {
    private static final String TAG = "PnSDK JsApi";
    /**
     * Static, so every JsApi instance in the process shares it. LinkedHashSet keeps insertion
     * order, so the log string lists ids oldest first. synchronizedSet only makes single calls
     * atomic, so check-then-add sequences and iteration lock on the set itself, and all code here
     * does the same. Ids are stored trimmed, which is why every lookup trims its input first.
     */
    private static final Set<String> processedTransactionIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    /**
     * Null when built with the (PnWebView, SingleFragmentManager) constructor unless
     * PnApplication.currentActivity was set at that time. ensureActivityIfNeeded fills it again
     * before billing work, but most command handlers pass it on as it stands, including null.
     */
    private Activity mActivity;
    /**
     * Null with the first constructor; close, hideClose, open and homePgae check it for null
     * before use.
     */
    private BaseFragment mBaseFragment;
    private final PnWebView mWebView;
    /**
     * Owns the fragment stack of the hosting screen; closeWait, close, WaitThread and
     * OpenUrlThread use it, and finish the activity once it holds no fragments.
     */
    private final SingleFragmentManager singleFragmentManager;
    /**
     * Created by ensureBillingManager on first need and set back to null by releaseBillingManager
     * when a consume finishes, so the next billing call builds a fresh manager and a fresh client
     * connection.
     */
    private BillingManager mBillingManager;
    /**
     * Promise id of the latest billing request (pay, getProduct or getPendingTransaction). The
     * shared billing listener resolves whatever id is stored here, so a second request issued
     * before the first one answers takes over the callbacks of the first.
     */
    private String mBillingPromiseId;
    /**
     * Tears the WebView down in an order that keeps it usable until the last step: hide it, drop
     * history and cache, load a blank page to stop running content, free memory and pause timers,
     * then destroy. pauseTimers is process-wide and affects every WebView in the app.
     */
    private Runnable destroyWebView = new Runnable() {
        @Override
        public void run() {
            if (JsApi.this.mWebView != null) {
                JsApi.this.mWebView.setVisibility(View.GONE);
                JsApi.this.mWebView.clearHistory();
                JsApi.this.mWebView.clearCache(true);
                // Loading about:blank before destroy stops scripts and media of the current page
                // while the view is still alive.
                JsApi.this.mWebView.loadUrl("about:blank");
                JsApi.this.mWebView.freeMemory();
                JsApi.this.mWebView.pauseTimers();
                // destroy must come last; calling any WebView method after it is invalid.
                JsApi.this.mWebView.destroy();
            }
        }
    };
    /**
     * Set only by the three-argument constructor. While false, ensureBillingManager returns null,
     * so the Google paths of pay, getProduct and getPendingTransaction resolve their promise with
     * no result, and finishTransaction only logs.
     */
    private boolean mEnableBilling;
    public static final String PNSDK_NATIVE = "PnSDKNative";
    public static final String HTML_BASE_PATH = "file:///android_asset/pnsdk/ui/assets/html/pages/";

    /**
     * Accepts ids with surrounding spaces because entries were stored trimmed; null or empty input
     * is ignored.
     */
    public static void removeProcessedTransactionId(String transactionId) {
        if (TextUtils.isEmpty(transactionId)) {
            return;
        }
        synchronized (processedTransactionIds) {
            processedTransactionIds.remove(transactionId.trim());
        }
    }

    /**
     * Null or empty gives false; otherwise the trimmed id is looked up, so " abc " matches a
     * stored "abc".
     */
    public static boolean isProcessedTransactionId(String transactionId) {
        if (TextUtils.isEmpty(transactionId)) {
            return false;
        }
        synchronized (processedTransactionIds) {
            return processedTransactionIds.contains(transactionId.trim());
        }
    }

    /**
     * Also called when a Google pending-purchase query finds nothing unacknowledged: with no open
     * purchases, nothing needs to be filtered.
     */
    public static void clearProcessedTransactionIds() {
        synchronized (processedTransactionIds) {
            processedTransactionIds.clear();
        }
    }

    /**
     * Gives a comma-joined list in insertion order, or an empty string when the set is empty; the
     * lock keeps the set from changing while join iterates it.
     */
    public static String getProcessedTransactionIdsLog() {
        synchronized (processedTransactionIds) {
            return TextUtils.join(",", processedTransactionIds);
        }
    }

    /**
     * Used where only the WebView and fragment manager exist: no fragment, billing left off, and
     * the activity taken from PnApplication.currentActivity if one is set.
     */
    public JsApi(PnWebView webview, SingleFragmentManager singleFragmentManager) {
        this.mWebView = webview;
        this.singleFragmentManager = singleFragmentManager;

        this.mEnableBilling = false;
        ensureActivityIfNeeded("JsApi(PnWebView, SingleFragmentManager)");
    }

    /**
     * baseFragment is dereferenced at once to get the WebView and the fragment manager, so it must
     * not be null. Billing stays off.
     */
    public JsApi(Activity activity, BaseFragment baseFragment) {
        this.mActivity = activity;
        this.mBaseFragment = baseFragment;
        this.mWebView = mBaseFragment.getPnWebview();
        this.singleFragmentManager = mBaseFragment.getSingleFragmentManager();

        this.mEnableBilling = false;
    }

    /**
     * Chains to the two-argument constructor, then with billing on builds the BillingManager right
     * away, so the client connection starts before the first pay or query.
     */
    public JsApi(Activity activity, BaseFragment baseFragment, boolean enableBilling) {
        this(activity, baseFragment);
        this.mEnableBilling = enableBilling;
        if (mEnableBilling) {
            ensureBillingManager("JsApi(Activity, BaseFragment, boolean)");
        }
    }

    /**
     * Fills mActivity only while it is null, so an activity passed to a constructor is never
     * replaced; caller only tags the log line.
     */
    private void ensureActivityIfNeeded(String caller) {
        if (mActivity == null && PnApplication.currentActivity != null) {
            mActivity = PnApplication.currentActivity;
            PnLog.d(TAG, caller + " mActivity赋值为 PnApplication.currentActivity: " + mActivity);
        }
    }

    /**
     * Synchronized on this instance so the JavaBridge thread and billing callbacks cannot build
     * two managers at once. Checks run in order: billing flag, activity, existing manager, then
     * creation. Each failed check returns null, and callers must treat null as "billing
     * unavailable".
     */
    private synchronized BillingManager ensureBillingManager(String caller) {
        if (!mEnableBilling) {
            PnLog.w(TAG, caller + " 当前JsApi未开启billing能力，跳过初始化BillingManager");
            return null;
        }

        // Refreshes the activity first, because the first constructor may have run before any
        // activity existed.
        ensureActivityIfNeeded(caller);

        if (mActivity == null) {
            PnLog.e(TAG, caller + " mActivity is null, can not init BillingManager");
            return null;
        }

        if (mBillingManager != null) {
            return mBillingManager;
        }

        // A build without the Play Billing classes fails here with NoClassDefFoundError; it is
        // caught and the method returns the still-null field.
        try {
            PnLog.d(TAG, caller + " 初始化BillingManager");
            mBillingManager = new BillingManager(mActivity, getBillingUpdatesListener());
        } catch (NoClassDefFoundError error) {
            PnLog.e(TAG, caller + " BillingManager初始化错误：");
            error.printStackTrace();
        }
        return mBillingManager;
    }

    /**
     * Called from onConsumeFinished once a purchase is fully handled, which ends the Play Billing
     * connection of this instance.
     */
    private synchronized void releaseBillingManager(String reason) {
        if (mBillingManager == null) {
            PnLog.d(TAG, reason + " mBillingManager already null");
            return;
        }
        try {
            PnLog.d(TAG, reason + " 释放BillingManager");
            mBillingManager.billingClientEndConnection();
        } catch (Exception e) {
            PnLog.e(TAG, reason + " 释放BillingManager异常");
            e.printStackTrace();
        } finally {
            // Cleared in finally, so even a failing endConnection leaves the field null and the
            // next ensureBillingManager starts over.
            mBillingManager = null;
        }
    }


    // ========================= JavaScript接口列表 ===============================

    @JavascriptInterface
    public void Method(String json) {
        // Runs on the WebView's JavaBridge background thread, not the UI thread, which is why
        // handlers that touch views or fragments post their work through JsUtils.executeMain or
        // runOnUiThread.
        PnLog.d(TAG, "———>> " + json + "  " + this);

        String method = "";
        String promiseId = "";
        JSONObject jsonObject = null;
        // Expected input is {"method": name, "promiseId": id, ...}. If the text is not JSON,
        // jsonObject stays null. If "method" is missing, getString throws after jsonObject is set,
        // so method stays "" and the empty check below stops the call. promiseId is optional and
        // stays "".
        try {
            jsonObject = new JSONObject(json);
            method = jsonObject.getString("method");
            if (jsonObject.has("promiseId")) {
                promiseId = jsonObject.getString("promiseId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns without any reply, so a page that awaits a promise for a malformed command is
        // never answered.
        if (jsonObject == null) {
            PnLog.e(TAG, "调SDK接口时，参数JSONObject化失败");
            return;
        }

        if (method.isEmpty()) {
            PnLog.e(TAG, "调SDK接口时，获得接口名称失败");
            return;
        }

        // Shared locals declared before the switch, because all cases of a Java switch share one
        // scope and several cases reuse these names.
        boolean saveValue;
        String key;
        Object value;

        String srvid;
        String productid;
        String nonce;
        String extra;

        // Unknown method names reach default and do nothing; no reply is sent back to the page.
        switch (method) {
            // 剪贴板：data为空时读取，否则写入
            case "clipboard":
                // An absent or empty "data" reads the clipboard and replies through the callback;
                // any other value is written, and the reply has no result.
                try {
                    String clipData;
                    if (jsonObject.has("data")) {
                        clipData = jsonObject.getString("data");
                    } else {
                        clipData = "";
                    }
                    PnLog.d(TAG, "clipboard data: " + clipData);
                    if (TextUtils.isEmpty(clipData)) {
                        PnLog.d(TAG, "取剪贴板内容");
                        final String clipboardPromiseId = promiseId;
                        ClipboardUtil.getClipboardText(mActivity, new ClipboardUtil.ClipboardCallback() {
                            @Override
                            public void invoke(String text) {
                                PnLog.d(TAG, "clipboardData: " + text);
                                // Reading exactly the text "debug.pnlog.output" also sets
                                // PnLog.isOutLog for the rest of the process, as a side effect of
                                // a plain clipboard read.
                                if (!TextUtils.isEmpty(text) && TextUtils.equals(text, "debug.pnlog.output")) {
                                    PnLog.isOutLog = true;
                                }
                                callJsForStr(clipboardPromiseId, text, "");
                            }
                        });
                    } else {
                        PnLog.d(TAG, "data有值，写入剪贴板");
                        ClipboardUtil.setClipboardText(mActivity, clipData);
                        // Passing null data makes callJsForStr leave "result" out, which tells the
                        // page the write finished.
                        callJsForStr(promiseId, null, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 按商品ID支付
            case "payWithProductID":
                // Fields are read in order and any missing one stops parsing there; the remaining
                // values stay "" and payExtra stays null, yet payWithProductID is still called.
                // "extra" must hold JSON object text; its values become strings through jsonToMap.
                productid = "";
                srvid = "";
                nonce = "";
                Map<String, String> payExtra = null;
                try {
                    productid = jsonObject.getString("productid");
                    srvid = jsonObject.getString("srvid");
                    nonce = jsonObject.getString("nonce");
                    extra = jsonObject.getString("extra");
                    payExtra = jsonToMap(new JSONObject(extra));
                } catch (JSONException e) {
                    PnLog.e(TAG, "解析payWithProductID参数异常: ");
                    e.printStackTrace();
                }
                PnSDK.payWithProductID(mActivity, productid, srvid, nonce, payExtra);
                break;

            // 扫描二维码
            case "scanQRCode":
                // The scan result is returned as-is. callJsForStr turns JSON-object text into an
                // object and sends anything else as a string.
                final String qrcodePromiseId = promiseId;
                PnSDK.scanQRCode(mActivity, new PnSDK.PnScanQRListener() {
                    @Override
                    public void onScanComplete(String result) {
                        PnLog.d(TAG, "扫码结果：" + result);
                        callJsForStr(qrcodePromiseId, result, "");
                    }
                }, null);
                break;

            // 返回上一页 js处理完之后，native层再处理返回键
            case "backNavigation":
                // The return ends Method without replying. Only PnMainActivity gets the native
                // back handling; any other activity type is ignored.
                if (mActivity == null) {
                    PnLog.e(TAG, "backNavigation mActivity == null , return");
                    return;
                }
                if (mActivity instanceof PnMainActivity) {
                    PnLog.d(TAG, "JS处理完返回按钮事件，开始调原生处理返回键...");
                    ((PnMainActivity) mActivity).backNavigation();
                }
                break;

            // 跳转页面
            case "openPage":
                // "file", "target" and "params" must all be present; a missing key throws, is
                // logged, and no page opens. An empty params string gives a null map, so the new
                // page gets no page data.
                try {
                    String file = jsonObject.getString("file");
                    String target = jsonObject.getString("target");
                    String paramsJson = jsonObject.getString("params");
                    Map<String, String> params = null;
                    if (!TextUtils.isEmpty(paramsJson)) {
                        JSONObject jsonParams = new JSONObject(paramsJson);
                        params = jsonToMap(jsonParams);
                    }
                    openPage(file, target, params);
                } catch (JSONException e) {
                    PnLog.e(TAG, "openPage json error: ");
                    e.printStackTrace();
                }
                break;

            //  跳转首页
            case "homepage":
                // Reloads main.html on the main thread and resets the close button and the launch
                // intent of the activity.
                homePgae();
                break;

            // 关闭Fragment 弹出Fragment，如果Fragment数量为0，就finish activity
            case "close":
                // Removes the current fragment, and the activity when it was the last one;
                // deferred while the app is in the background.
                close();
                break;


            //================ 存储 =====================
            // 获取参数
            case "params":
                // Replies with the device and app parameter object built by params(), including
                // every entry of PnApplication.tempCache.
                PnLog.d(TAG, "-----------获取参数-----------");
                callJs(promiseId, params(), "");
                PnLog.d(TAG, "-----------获取参数 结束-----------");
                break;
            // 读取参数
            case "get":
                // "key" is required. "defaultvalue" is only used for the persistent store; the
                // in-memory tempCache lookup ignores it and gives null for a missing key.
                try {
                    key = jsonObject.getString("key");
                    Object defaultvalue = null;
                    if (!jsonObject.isNull("defaultvalue")) {
                        defaultvalue = jsonObject.get("defaultvalue");
                    }

                    boolean persistence = false;
                    if (jsonObject.has("persistence")) {
                        // The cast needs a JSON boolean; a value such as "true" in quotes would be
                        // a String and the cast would fail.
                        persistence = (boolean) jsonObject.get("persistence");
                    }

                    String res;
                    // Both paths end as text: a missing tempCache entry is null, and
                    // String.valueOf turns a null from PnSP into "null". callJsForStr drops either
                    // one, so the page sees no result rather than a value.
                    if (!persistence) {
                        res = PnApplication.tempCache.get(key);
                    } else {
                        res = String.valueOf(PnSP.getUniversal(key, defaultvalue));
                    }

                    PnLog.d(TAG, (persistence ? "SP中读取" : "缓存中读取") + key + ":" + res);
                    callJsForStr(promiseId, res, "");
                } catch (JSONException e) {
                    callJs(promiseId, null, "获取参数异常");
                    e.printStackTrace();
                }
                break;
            // 保存参数
            case "save":
                // Absent or JSON-null "value" means remove from tempCache, while the persistent
                // branch hands the null to PnSP.put. tempCache keeps only strings, so a number 3
                // is stored and later returned as "3".
                try {
                    key = jsonObject.getString("key");
                    value = null;
                    if (!jsonObject.isNull("value")) {
                        value = jsonObject.get("value");
                    } else {
                        PnLog.d(TAG, "object.isNull(value) == true, set value to null");
                    }
                    // "persistence" defaults to false, in which case the value goes to the
                    // in-memory tempCache and is gone when the process ends.
                    saveValue = jsonObject.has("persistence") && (boolean) jsonObject.get("persistence");
                    PnLog.d(TAG, (saveValue ? "持久化存储" : (value == null ? "缓存中移除" : "缓存中存储")) + key);

                    if (!saveValue) {
                        if (value != null) {
                            PnApplication.tempCache.put(key, value.toString());
                        } else {
                            PnApplication.tempCache.remove(key);
                        }
                    } else {
                        PnSP.put(key, value);
                    }

                    // These two keys are stored like any other key, and are also forwarded to
                    // PnMainActivity when the value is a JSON boolean and the host is that
                    // activity.
                    if (TextUtils.equals(key, "privateEXITFlag")) {
                        if (mActivity != null && mActivity instanceof PnMainActivity && value instanceof Boolean) {
                            PnLog.w(TAG, "设置退出标记: " + value);
                            ((PnMainActivity) mActivity).setPrivateExitFlag((Boolean) value);
                        }
                    }
                    if (TextUtils.equals(key, "privateEXITFlag2")) {
                        if (mActivity != null && mActivity instanceof PnMainActivity && value instanceof Boolean) {
                            PnLog.w(TAG, "设置杀进程标记: " + value);
                            ((PnMainActivity) mActivity).setPrivateExitFlag2((Boolean) value);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 打开url
            case "open":
                // Both "url" and "target" are required; the target codes are handled in open().
                try {
                    String url = jsonObject.getString("url");
                    String target = jsonObject.getString("target");

                    open(url, target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 退出游戏，调用以后，游戏也会退出
            case "exit":
                // Leaves the app through PnUtils.exit, taking the game with it.
                PnUtils.exit();
                break;


            //================ google内购相关 ==================
            // 获取商品项
            case "getProduct":
                // An empty item type makes getProduct query one-time products first and fall back
                // to subscriptions.
                try {
                    String productid1 = jsonObject.getString("productid");
                    getProduct("", promiseId, productid1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 支付
            case "pay":
                // "productid" and "data" are optional; data holds the provider details parsed in
                // pay(), and an empty value selects Huawei or Google billing.
                try {
                    String productid1 = "";
                    if (jsonObject.has("productid")) {
                        productid1 = jsonObject.getString("productid");
                    }
                    String json1 = "";
                    if (jsonObject.has("data")) {
                        json1 = jsonObject.getString("data");
                    }
                    PnLog.d(TAG, "API_PAY,productid:" + productid1 + ", data: " + json1);
                    pay(mActivity, promiseId, productid1, json1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 完成订单
            case "finishTransaction":
                // Every missing field is logged and left as "", and processing goes on; only the
                // price has to parse as a number for the tracking step.
                try {
                    String productId = jsonObject.has("productid") ? jsonObject.getString("productid") : "";
                    String purchasetoken = "";
                    if (jsonObject.has("purchasetoken")) {
                        purchasetoken = jsonObject.getString("purchasetoken");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少purchasetoken！");
                    }
                    String transactionid = "";
                    if (jsonObject.has("transactionid")) {
                        transactionid = jsonObject.getString("transactionid");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少transactionid！");
                    }

                    String priceStr = "";
                    if (jsonObject.has("price")) {
                        priceStr = jsonObject.getString("price");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少price！");
                    }

                    String currency = "";
                    if (jsonObject.has("currency")) {
                        currency = jsonObject.getString("currency");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少currency！");
                    }

                    String sum = "";
                    if (jsonObject.has("sum")) {
                        sum = jsonObject.getString("sum");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少sum！");
                    }

                    // Order matters: the acknowledgement or consume starts first, then the id is
                    // marked, then price parsing may throw. A missing price ("") throws
                    // NumberFormatException after the finish was issued and skips only the
                    // paymentSuccess tracking call.
                    finishTransaction(purchasetoken, transactionid);
                    // The id is marked while the acknowledgement may still be running, so a
                    // pending query in between already filters this purchase out.
                    markTransactionProcessed(transactionid);
                    float price = Float.parseFloat(priceStr);
                    // Tracks the store as "huawei" on HarmonyOS and "google" otherwise; sum is
                    // passed through as the page sent it.
                    DataHelper.paymentSuccess(mActivity, productId, price, transactionid, currency, HuaweiHelper.isHarmonyOS() ? "huawei" : "google", sum);
                } catch (JSONException | NumberFormatException e) {
                    PnLog.e(TAG, "API_FINISH_TRANSACTION has exception!");
                    e.printStackTrace();
                }
                break;
            // 获取单个未确认的购买项
            case "getPendingTransaction":
                getPendingTransaction(promiseId, true);
                break;
            // 获取所有未确认的购买项
            case "getPendingTransactions":
                getPendingTransaction(promiseId, false);
                break;
            // 解析商品列表
            case "products":
                // Builds local price lists from page data: "products" must be JSON-array text of
                // {productid, amount} objects and "locale" is read as language_COUNTRY, such as
                // "en_US". When the key is absent or the text is not an array, jsonArray stays
                // null and both lists come out empty.
                String products = "";
                String locale = "";

                JSONArray jsonArray = null;
                if (jsonObject.has("products")) {
                    try {
                        products = jsonObject.getString("products");
                        if (PnUtils.isJSONArray(products)) {
                            jsonArray = new JSONArray(products);
                            PnLog.d(TAG, "jsonArray: " + jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (jsonObject.has("locale")) {
                    try {
                        locale = jsonObject.getString("locale");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The SkuDetails list uses an older billing type; a build without it throws
                // NoClassDefFoundError, which is caught so that the product list below is still
                // built.
                try {
                    PnLog.d(TAG, "skuDetailsList: 开始解析");
                    List<SkuDetails> skuDetailsList = parseSkuDetails(locale, jsonArray);
                    mWebView.onSkuDetailsList(skuDetailsList);
                    PnLog.d(TAG, "skuDetailsList: " + skuDetailsList);
                } catch (NoClassDefFoundError error) {
                    PnLog.w(TAG, "skuDetailsList 过期接口解析异常！下面日志国服必现，忽略。");
                    error.printStackTrace();
                }

                PnLog.d(TAG, "pnProductDetailsList: 开始解析 ");
                // Built from the same array and locale, and sent to the WebView whatever happened
                // with the SkuDetails list.
                List<com.pn.sdk.billing.ProductDetails> pnProductDetailsList = parsePnProductDetails(locale, jsonArray);
                PnLog.d(TAG, "pnProductDetailsList: " + pnProductDetailsList);
                mWebView.onPnProductList(pnProductDetailsList);

                break;

            // 外发通知，发送广播
            case "notify":
                // Three notice names get special handling and the last one turns into a broadcast;
                // every other notice name is sent as-is as the action of a broadcast. setPackage
                // keeps each broadcast inside this app.
                try {
                    String notice;
                    if (jsonObject.has("notice")) {
                        notice = jsonObject.getString("notice");
                    } else {
                        notice = "";
                    }

                    PnLog.d(TAG, "notify: " + notice);

                    // With data {"agree": bool}, the choice is saved as termsAgree before the
                    // broadcast, so a receiver that reads PnSP already sees it.
                    if (TextUtils.equals(notice, "PnSDKTermNotification")) {
                        if (jsonObject.has("data")) {
                            String data = jsonObject.getString("data");
                            JSONObject jsonData = new JSONObject(data);
                            if (jsonData.has("agree")) {
                                boolean agree = jsonData.getBoolean("agree");
                                PnSP.put("termsAgree", agree);
                                PnLog.d(TAG, "条款是否同意: " + agree);
                            }
                        }

                        // This broadcast is sent whether or not "data" was present.
                        Intent intent = new Intent("PnSDKTermNotification");
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    } else if (TextUtils.equals(notice, "PnSDKPassportNotification")) {
                        PnLog.i_out(TAG, "signIn: 登录完成，发送登录成功广播");
                        Intent intent = new Intent("PnSDKPassportNotification");
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    } else if (TextUtils.equals(notice, "PnSDKRequestPaymentNotification")) {
                        PnLog.d(TAG, "广播通知: 发起充值(PnSDKRequestPaymentNotification)");
                        String productid1 = "";
                        if (jsonObject.has("data")) {
                            productid1 = jsonObject.getString("data");
                            PnLog.d(TAG, "充值项ID: " + productid1);
                        }
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productid1);
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    } else if (TextUtils.equals(notice, "PnSDKPaymentNotification")) {
                        PnLog.d(TAG, "广播通知：充值结束(PnSDKPaymentNotification)");
                        // Resetting lastClick lets the next login call pass its 3-second debounce
                        // at once.
                        PnUtils.lastClick = 0;
                        String data = "";
                        if (jsonObject.has("data")) {
                            data = jsonObject.getString("data");
                        }
                        if (TextUtils.isEmpty(data)) {
                            PnLog.e(TAG, "充值失败，发送广播！");
                            Api.getInstance().sendPaymentFailedBroadcast();
                        } else {
                            PnLog.d(TAG, "data: " + data);
                            JSONObject jsonData = new JSONObject(data);
                            String productid1 = jsonData.has("productid") ? jsonData.getString("productid") : "";
                            String nonce1 = jsonData.has("nonce") ? jsonData.getString("nonce") : "";
                            String orderid = jsonData.has("orderid") ? jsonData.getString("orderid") : "";
                            String transactionid = jsonData.has("transactionid") ? jsonData.getString("transactionid") : "";
                            Api.getInstance().sendPaymentEndBroadcast(productid1, nonce1, orderid, transactionid);
                        }
                    } else {
                        Intent intent = new Intent(notice);
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    PnLog.e(TAG, "API_NOTIFY Has Excetion!");
                    e.printStackTrace();
                }
                break;
            // 申请权限
            case "permission":
                // Both "action" and "permission" are required. The result code of the permission
                // request is returned as a string.
                try {
                    String action = jsonObject.getString("action");
                    String perm = jsonObject.getString("permission");
                    PnLog.d(TAG, "API_PERMISSION，action: " + action + " permission: " + perm);

                    // A PERMIT request while the app is in the background is stored on the
                    // fragment with setTempAction and Method returns without replying, leaving the
                    // promise open.
                    if ((!PnApplication.isForground) && TextUtils.equals(action, "PERMIT")) {
                        PnLog.w(TAG, "API_PERMISSION，stop permission,app not forground");
                        mBaseFragment.setTempAction(action);
                        return;
                    }
                    final String permissionPromiseId = promiseId;
                    Api.getInstance().permission(mActivity, action, perm, new Api.IRequestPermissionResult() {
                        @Override
                        public void onResponseResult(int responseCode) {
                            PnLog.d(TAG, "Api.getInstance().permission() , responseCode: " + responseCode);
                            callJsForStr(permissionPromiseId, String.valueOf(responseCode), "");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            // 谷歌商店评价
            case "storereview":
                StoreReviewHelper.openStoreReview(mActivity);
                break;

            // 错误页面来源
            case "errorPage":
                // The refer value is only logged; nothing is returned to the page.
                String refer = "";
                try {
                    if (jsonObject.has("refer")) {
                        refer = jsonObject.getString("refer");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "refer: " + refer);
                break;

            // 隐藏或显示关闭按钮
            case "hideClose":
                // "hidden" must be a JSON boolean; a call without a fragment only logs.
                try {
                    boolean hidden = jsonObject.getBoolean("hidden");
                    PnLog.d(TAG, "API_HIDE_CLOSE: " + hidden);
                    if (mBaseFragment != null) {
                        mBaseFragment.setHiddenClose(hidden);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 获取页面数据
            case "pageData":
                // Gives the page data stored on the WebView, which openPage sets from its params,
                // so a page opened in place can read what the page that opened it passed.
                String pageData = mWebView.getPageData();
                PnLog.d(TAG, "pageData: " + pageData);
                callJsForStr(promiseId, pageData, "");
                break;


            // ================ 通知相关 ================

            case "fcm":
                // Only an explicit true does anything, by asking for the notification permission;
                // false or a missing value leaves the settings alone.
                boolean fcmEnabled = false;
                try {
                    fcmEnabled = jsonObject.getBoolean("enable");
                    PnLog.d(TAG, "API_FCM: " + fcmEnabled);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (fcmEnabled) {
                    PnUtils.requestPostNotificationsPermission(mActivity);
                }
                break;
            // 设置通知（本地推送）
            case "setNotification":
                // Missing fields stay "", and no extra data is passed to the scheduled work.
                String notification_id = "";
                String datetime = "";
                String title = "";
                String body = "";

                try {
                    if (jsonObject.has("notification_id")) {
                        notification_id = jsonObject.getString("notification_id");
                    }
                    if (jsonObject.has("datetime")) {
                        datetime = jsonObject.getString("datetime");
                    }
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("body")) {
                        body = jsonObject.getString("body");
                    }
                    if (jsonObject.has("extra")) {
                        jsonObject.getString("extra");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "notification_id: " + notification_id + " datetime: " + datetime + " title: " + title + " body: " + body);
                // Schedules a local notification through WorkManagerHelper, with datetime passed
                // on as the raw string.
                WorkManagerHelper.workEnqueue(notification_id, datetime, title, body, null);
                break;
            // 移除通知（本地推送）
            case "deleteNotifications":
                // "notification_ids" is JSON-array text of id strings, such as ["a","b"].
                String pushIDstr = "";
                try {
                    if (jsonObject.has("notification_ids")) {
                        pushIDstr = jsonObject.getString("notification_ids");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Empty or missing ids remove every local notification by passing null.
                if (TextUtils.isEmpty(pushIDstr)) {
                    PnLog.d(TAG, "移除所有本地推送");
                    PnSDK.deleteNotifications(null);
                } else if (!TextUtils.isEmpty(pushIDstr)) {
                    ArrayList<String> idList = new ArrayList<>();
                    Gson gson = new Gson();
                    try {
                        // A parse failure leaves idList empty, and the empty list is still passed
                        // to deleteNotifications.
                        String[] strings = gson.fromJson(pushIDstr, String[].class);
                        Collections.addAll(idList, strings);
                        PnLog.d(TAG, "idList=" + idList);
                    } catch (Exception e) {
                        PnLog.e(TAG, "deleteNotifications has exception: ");
                        e.printStackTrace();
                    }
                    PnSDK.deleteNotifications(idList);
                }
                break;


            // 显示Toast
            case "androidToast":
                // Shows the text as given through the activity. Both toast commands skip "" and
                // "{}", which is probably what an empty object from the page becomes when sent as
                // msg.
                try {
                    String msg = jsonObject.getString("msg");
                    if (TextUtils.isEmpty(msg) || TextUtils.equals(msg, "{}")) {
                        PnLog.i(TAG, "提示信息为empty，不显示Toast");
                    } else {
                        PnLog.d(TAG, "androidToast: " + msg);
                        PnMessage.showMessage(mActivity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // toast
            case "toast":
                try {
                    // Unlike androidToast, this passes the text through showMessageTranslate and
                    // needs no activity.
                    String msg = jsonObject.getString("msg");
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnLog.v(TAG, "API_TOAST: " + msg);
                        PnMessage.showMessageTranslate(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 显示wait页面，seconds为0时关闭
            case "wait":
                // seconds == 0 closes the wait page; any other value opens wait.html with msg and
                // seconds as its data. A missing key throws, which the broad catch swallows.
                try {
                    String msg = jsonObject.getString("msg");
                    int seconds = jsonObject.getInt("seconds");
                    if (seconds == 0) {
                        PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);
                        closeWait();
                    } else {
                        PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);
                        JsUtils.executeMain(new WaitThread(msg, seconds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 事件打点
            case "event":
                // "event" is required, "values" optional: if it is missing or malformed, the keys
                // read so far stay in the map and the event is still tracked.
                try {
                    String evt = jsonObject.getString("event");
                    Map<String, Object> eventValues = new HashMap<>();
                    try {
                        JSONObject jsvalues = jsonObject.getJSONObject("values");
                        Iterator<String> it = jsvalues.keys();
                        while (it.hasNext()) {
                            key = it.next();
                            eventValues.put(key, jsvalues.get(key));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    PnLog.d(TAG, "API_EVENT: " + evt + " values: " + eventValues);
                    DataHelper.evtTrack(mActivity, evt, true, eventValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;



            // 对游戏暴露的登录接口
            case "login":

                // Debounce in whole seconds shared through PnUtils.lastClick. For example,
                // lastClick 100 and now 102 gives 2 < 3, so the call is dropped with no reply; at
                // 103 it goes through and lastClick becomes 103.
                long current = System.currentTimeMillis() / 1000;
                if (current - PnUtils.lastClick < 3) {
                    PnLog.d_out(TAG, "signIn: 调用间隔小于3秒，已忽略");
                    return;
                } else {
                    PnUtils.lastClick = current;
                }

                String provider = "";
                try {
                    // provider picks the sign-in method; the "extra" field is read as the mode and
                    // compared with "bind" below. Either one missing stays "".
                    provider = jsonObject.getString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String mode = "";
                try {
                    mode = jsonObject.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d_out(TAG, "signIn: 用户选择登录方式, provider=" + provider);
                final String finalProvider = provider;
                final String finalMode = mode;
                final String loginPromiseId = promiseId;

                // Registers the current activity as a sign-in screen, which finshSignActivity
                // later closes on success.
                PnUtils.addSignActivity(mActivity);

                Api.getInstance().signIn(mActivity, provider, mode, new ILoginListener() {
                    @Override
                    public void onLoginResult(boolean success, String openId, String idToken, String email, String msg) {
                        // On success the provider is saved as loginType and a result {openid,
                        // idtoken?, email?} is built; empty idToken or email are left out.
                        if (success) {
                            PnLog.d_out(TAG, "signIn: 第三方授权成功, provider=" + finalProvider);
                            PnSP.put("loginType", finalProvider);

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("openid", openId);
                                if (!TextUtils.isEmpty(idToken)) {
                                    jsonObject.put("idtoken", idToken);
                                }
                                if (!TextUtils.isEmpty(email)) {
                                    jsonObject.put("email", email);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // For these five providers the promise is not resolved here:
                            // requestLogin goes on with the server login using openId, and sign-in
                            // screens close first unless mode is "bind". Other providers reply
                            // with the JSON right away.
                            if (TextUtils.equals(finalProvider, "wechat") ||
                                    TextUtils.equals(finalProvider, "atauth") ||
                                    TextUtils.equals(finalProvider, "ntauth") ||
                                    TextUtils.equals(finalProvider, "taptap") ||
                                    TextUtils.equals(finalProvider, "qq")) {

                                if (!finalMode.equals("bind")) {
                                    PnUtils.finshSignActivity();
                                }

                                // 第三方登录成功
                                Api.getInstance().requestLogin(mActivity, finalProvider, openId, finalMode);
                            } else {
                                PnLog.d_out(TAG, "signIn: 直接返回登录结果");
                                callJs(loginPromiseId, jsonObject, "");
                            }
                        } else {
                            // Failed authorization replies with neither result nor error, whatever
                            // the provider.
                            PnLog.w_out(TAG, "signIn: 第三方授权失败, provider=" + finalProvider);
                            if (TextUtils.equals(finalProvider, "wechat") ||
                                    TextUtils.equals(finalProvider, "atauth") ||
                                    TextUtils.equals(finalProvider, "ntauth") ||
                                    TextUtils.equals(finalProvider, "taptap") ||
                                    TextUtils.equals(finalProvider, "qq")) {
                                callJsForStr(loginPromiseId, null, null);
                            } else {
                                callJsForStr(loginPromiseId, null, null);
                            }
                        }

                        // A non-empty msg is shown as a toast on success and on failure alike.
                        if (!TextUtils.isEmpty(msg)) {
                            PnLog.w_out(TAG, "signIn: 登录失败原因, msg=" + msg);
                            PnMessage.showMessage(mActivity, msg);
                        }
                    }
                });

                break;

            // 登出
            case "logout":
                PnSDK.signOut(mActivity);
                break;


            // Only the "debug" value of the extra JSON is forwarded. When it exists, the break
            // inside the try leaves the switch, so the plain call below is skipped; a missing or
            // malformed extra ends up in showAdWithExtra with null.
            case "showAd":
                try {
                    if (jsonObject.has("extra")) {
                        String extraStr = jsonObject.getString("extra");
                        JSONObject extraObj = new JSONObject(extraStr);
                        if (extraObj.has("debug")) {
                            Map<String, Object> adExtra = new HashMap<>();
                            adExtra.put("debug", extraObj.get("debug"));
                            PnSDK.showAdWithExtra(mActivity, adExtra);
                            // This break leaves the whole switch, not just the if, because it
                            // appears directly in a switch case.
                            break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PnSDK.showAdWithExtra(mActivity, null);
                break;

            // 获取assets目录下的文本文件内容，对游戏暴露
            case "readFile":
                // Reads a text file under assets named by path and ext; if the content is
                // JSON-object text, it is returned as an object, otherwise as a string.
                String path = "";
                String ext = "";
                try {
                    path = jsonObject.getString("path");
                    ext = jsonObject.getString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PnLog.d(TAG, "path: " + path + " ext: " + ext);

                final String readFilePromiseId = promiseId;
                PnUtils.readAssetWholeFileContent(mActivity, path, ext, new PnUtils.IReadFileContent() {
                    @Override
                    public void onReadFileContent(String content) {
                        callJsForStr(readFilePromiseId, content, "");
                    }
                });
                break;

            // 打开扩展服务
            case "openService":
                // Both fields default to "" when missing; extraService is JSON text whose meaning
                // depends on name.
                String name = "";
                String extraService = "";
                try {
                    name = jsonObject.getString("name");
                    extraService = jsonObject.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "API_OPEN_SERVICE，name: " + name + " extraService: " + extraService);

                // For the widget the fragment's activity is used when set, else
                // PnApplication.currentActivity; showFloatWindow returns early if both are null.
                if (TextUtils.equals(name, "widgetForVN")) {
                    // 显示浮动窗
                    PnLog.d(TAG, "openService接口，显示悬浮窗!");
                    if (mActivity != null) {
                        showFloatWindow(mActivity, extraService);
                    } else {
                        showFloatWindow(PnApplication.currentActivity, extraService);
                    }
                } else if (TextUtils.equals(name, "settings")) {
                    PnLog.d(TAG, "openService接口，跳转设置页面!");
                    if (mActivity == null) {
                        PnLog.w(TAG, "跳转设置页面失败，mActivity == null, return");
                        return;
                    }
                    LSettingPage lSettingPage = new LSettingPage(new ActivitySource(mActivity));
                    // Opens the settings page with request code 5 through the permissions library.
                    lSettingPage.start(5);
                } else {//  SURVEY
                    // Every other name, including "survey", goes to PnSDK.openService. Only survey
                    // with a non-empty extra gets a map of roleid and nickname, each "" when
                    // missing or unreadable.
                    Map<String, Object> serviceExtra = null;
                    if (TextUtils.equals(name, "survey")) {
                        if (!TextUtils.isEmpty(extraService)) {
                            String roleid = "";
                            String nickname = "";
                            try {
                                JSONObject extraObj = new JSONObject(extraService);
                                if (extraObj.has("roleid")) {
                                    roleid = extraObj.getString("roleid");
                                }
                                if (extraObj.has("nickname")) {
                                    nickname = extraObj.getString("nickname");
                                }
                            } catch (JSONException e) {
                                PnLog.e(TAG, "extraService json error: ");
                                e.printStackTrace();
                            }
                            PnLog.d(TAG, "API_OPEN_SERVICE,roleid: " + roleid + " nickname: " + nickname);

                            serviceExtra = new HashMap<>();
                            serviceExtra.put("roleid", roleid);
                            serviceExtra.put("nickname", nickname);
                        }
                    }
                    PnSDK.openService(mActivity, name, serviceExtra);
                }
                break;

            // Saves the page's translation JSON text as translateContent, then tells receivers in
            // this app through the permissionMsgUpdate broadcast to reload it.
            case "translate":
                try {
                    String translateJson = "";
                    if (jsonObject.has("json")) {
                        translateJson = jsonObject.getString("json");
                    }
                    PnLog.d(TAG, "多语言更新完成，发送广播。translate: " + translateJson);
                    PnSP.put("translateContent", translateJson);
                    Intent intent = new Intent("permissionMsgUpdate");
                    intent.setPackage(PnApplication.mPnApplication.getPackageName());
                    PnApplication.mPnApplication.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // "jwt" is required, and an empty token is not tracked.
            case "trackSignIn":
                try {
                    String jwt = jsonObject.getString("jwt");
                    if (!TextUtils.isEmpty(jwt)) {
                        DataHelper.didSignIn(mActivity, jwt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        return;
    }


    // ================================= JsApi接口具体实现 ====================================

    private void openPage(String file, final String target, Map<String, String> params) {
        // Targets follow open(): "301" loads into this WebView, "302" opens a new fragment or
        // activity, and any other target does nothing. params turn into JSON page data; for
        // example, file "pay" with {"a":"1"} and target "302" opens pay.html with the result
        // {"a":"1"}.
        PnLog.d_out(TAG, String.format(Locale.CHINA, "openPage(%s,%s,%s)", file, target, params));

        // 拼接页面文件路径
        final String url = HTML_BASE_PATH + file + ".html";
        // the page's params become the opened page's pageData
        final String pageData = params == null ? null : new JSONObject(params).toString();
        // The url always contains at least the base path and ".html", so every call passes this
        // check and only target decides what happens.
        if (!TextUtils.isEmpty(url)) {
            PnLog.d(TAG, "Open URL: " + url + " target: " + target);
            // Page data is set before loadUrl, so the new page can read it through pageData as
            // soon as it loads.
            if (TextUtils.equals("301", target)) {
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        if (pageData != null) mWebView.setPageData(pageData);
                        mWebView.loadUrl(url);// 在webvivew页面上加载
                    }
                });
            } else if (TextUtils.equals("302", target)) {
                // Hands the page data to the new fragment or activity as its "result" bundle
                // string.
                JsUtils.executeMain(new OpenUrlThread(url, pageData));
            }
        }
    }

    /**
     * getString turns every value into text: the number 5 becomes "5" and a nested object becomes
     * its JSON text. Any failure throws to the caller instead of returning a partial map.
     */
    private Map<String, String> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();

        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Keys keep their names; a HashMap does not keep the order of the JSON.
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }


    //================================= (Google/华为)内购 =====================================
    // 获取未完成订单支付信息
    private void getPendingTransaction(final String promiseId1, final boolean isSingleResult) {
        // isSingleResult true answers with one purchase object or no result; false answers with a
        // JSON array, which may be empty.
        PnLog.d(TAG, "获取未确认的购买项>> getPendingTransaction, 是否返回数组：" + !isSingleResult);
        ensureActivityIfNeeded("getPendingTransaction()");
        if (mActivity == null) {
            PnLog.e(TAG, "获取未确认的购买项>> getPendingTransaction activity is null, canot inistance billingManager!");
            // Without an activity this throws an unchecked exception out of Method on the bridge
            // thread instead of replying to the page.
            throw new NullPointerException("getPendingTransaction activity is null, canot inistance billingManager!");
        }

        // Stored before branching so the shared listener and the Huawei callback reply to this
        // request.
        mBillingPromiseId = promiseId1;

        // HarmonyOS devices query Huawei IAP; all others use Google Play Billing through
        // BillingManager.
        if (HuaweiHelper.isHarmonyOS()) {
            getHuaweiPendingTransaction(isSingleResult);
        } else {
            BillingManager billingManager = ensureBillingManager("getPendingTransaction()");
            if (null == billingManager) {
                PnLog.e(TAG, "getPendingTransaction BillingManager初始化失败 , return!");
                callJs(promiseId1, null, null);
                return;
            }
            PnLog.i(TAG, "获取未确认的购买项>> Google查询。");

            // The flag is set to true for pending queries here and to false in pay before a new
            // purchase.
            billingManager.setIsPendingTransaction(true);
            billingManager.queryUnacknowlegePurchase(new IPurchaseResponseListener() {
                @Override
                public void onPurchaseResponse(List<Purchase> purchases) {
                    if (null != purchases && purchases.size() != 0) {
                        PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项size: " + purchases.size());

                        // 清理不在未确认列表中的transactionid
                        try {
                            // Removes processed ids no longer in the unacknowledged list, because
                            // a purchase that left that list cannot come back. For example, with
                            // stored {A, B} and purchases [B, C], A is removed and B is kept and
                            // still filtered.
                            Set<String> validTransactionIds = new HashSet<>();
                            for (Purchase purchase : purchases) {
                                String orderId = purchase.getOrderId();
                                if (!TextUtils.isEmpty(orderId)) {
                                    validTransactionIds.add(orderId);
                                }
                            }
                            cleanupUnusedTransactionIds(validTransactionIds);
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取未确认的购买项>> 清理已完成的transactionid异常: ");
                            e.printStackTrace();
                        }

                        if (isSingleResult) {
                            Purchase purchase;
                            JSONObject purchaseInfo = null;
                            for (Iterator iter = purchases.iterator(); iter.hasNext(); ) {
                                purchase = (Purchase) iter.next();
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息：" + purchase.toString());

                                String transactionid = purchase.getOrderId();
                                // 跳过正在购买中的订单
                                if (!TextUtils.isEmpty(BillingManager.mPurchasingOrderId) && TextUtils.equals(transactionid, BillingManager.mPurchasingOrderId)) {
                                    PnLog.w(TAG, "获取未确认的购买项>> 购买任务未结束，跳过当前购买项: " + transactionid);
                                    continue;
                                }

                                // The first purchase that parses wins: it must be PURCHASED, have
                                // a productId, and not be marked processed. Its order id is added
                                // to repayOrderIdList.
                                purchaseInfo = parsePurchase(purchase);
                                if (null != purchaseInfo) {
                                    BillingManager.repayOrderIdList.add(transactionid);
                                    break;
                                }
                            }

                            // When nothing parses, the repay list is cleared and the page gets no
                            // result.
                            if (null == purchaseInfo) {
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息为null，回调JS。");
                                BillingManager.repayOrderIdList.clear();
                                callJs(mBillingPromiseId, null, null);
                            } else {
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认购买项信息，回调JS：" + purchaseInfo);
                                callJs(mBillingPromiseId, purchaseInfo, null);
                            }
                        } else {
                            // Array mode collects every parsable purchase under the same skip
                            // rules; ids of added purchases join repayOrderIdList.
                            JSONArray pendingTransactions = new JSONArray();
                            Purchase purchase;
                            for (Iterator iter = purchases.iterator(); iter.hasNext(); ) {
                                purchase = (Purchase) iter.next();

                                PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项: " + purchase.toString());


                                String transactionid = purchase.getOrderId();
                                // 跳过正在购买中的订单
                                if (!TextUtils.isEmpty(BillingManager.mPurchasingOrderId) && TextUtils.equals(transactionid, BillingManager.mPurchasingOrderId)) {
                                    PnLog.w(TAG, "获取未确认的购买项>> 购买任务未结束，跳过当前购买项: " + transactionid);
                                    continue;
                                }

                                JSONObject jsonProduct = parsePurchase(purchase);
                                if (null == jsonProduct) {
                                    PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息为null，跳过。");
                                    continue;
                                }

                                BillingManager.repayOrderIdList.add(transactionid);

                                pendingTransactions.put(jsonProduct);
                            }

                            // No usable purchases clears the repay list; the page still gets an
                            // empty array, not a missing result.
                            if (pendingTransactions.length() == 0) {
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息为null，清空repayOrderIdList。");
                                BillingManager.repayOrderIdList.clear();
                            }

                            PnLog.d(TAG, "获取未确认的购买项>> 回调JS：" + pendingTransactions.length());
                            callJs(mBillingPromiseId, pendingTransactions);
                        }
                    } else {
                        // Nothing unacknowledged at all: the repay list and every processed id are
                        // cleared, and the reply has neither result nor error.
                        PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项为null，回调JS。");
                        BillingManager.repayOrderIdList.clear();
                        callJs(mBillingPromiseId, null);
                        clearProcessedTransactionIds();
                    }
                }
            });
        }
    }

    /**
     * Returns null, so callers skip the purchase, when it is null, not PURCHASED (for example
     * still pending), has no productId in its original JSON, or its order id is already processed.
     * Otherwise it gives {productid, transactionid, receipt, purchasetoken}.
     */
    private JSONObject parsePurchase(Purchase purchase) {
        if (null == purchase) {
            PnLog.e(TAG, "解析未确认的购买项>>purchase is null , return null!");
            return null;
        }

        int purchaseState = purchase.getPurchaseState();
        PnLog.d(TAG, "解析未确认的购买项>>购买项状态: " + purchaseState);

        // Only completed purchases go on; pending or unspecified ones stay for a later query.
        if (purchaseState != Purchase.PurchaseState.PURCHASED) {// 0:UNSPECIFIED_STATE 1:PURCHASED 2:PENDING
            PnLog.d(TAG, "解析未确认的购买项>>购买项状态为非支付，return null！" + purchaseState);
            return null;
        }

        String orderJson = purchase.getOriginalJson();
        PnLog.d(TAG, "解析未确认的购买项>>购买项原始数据: " + orderJson);

        String productId = "";
        try {
            JSONObject jsonObject = new JSONObject(orderJson);
            productId = jsonObject.getString("productId");
            PnLog.d(TAG, "解析未确认的购买项>>商品ID：" + productId);
        } catch (JSONException e) {
            PnLog.e(TAG, "解析未确认的购买项>>解析productid失败，捕获异常!");
            e.printStackTrace();
        }

        // A productId that is missing or cannot be parsed makes the purchase unusable, since the
        // page needs it to deliver the item.
        if (TextUtils.isEmpty(productId)) {
            PnLog.e(TAG, "解析未确认的购买项>>获取商品ID失败。");
            return null;
        }

        // The Play order id is used as the transaction id everywhere, both in this filter and in
        // finishTransaction's marking.
        String transactionid = purchase.getOrderId();

        // 检查是否已经处理过这个transactionid
        if (isTransactionProcessed(transactionid)) {
            PnLog.d(TAG, "解析未确认的购买项>>transactionid已处理，过滤掉: " + transactionid);
            return null;// 返回null表示过滤掉这个发货项
        }

        PnLog.d(TAG, "解析未确认的购买项>>transactionid未处理，继续处理: " + transactionid);

        // The receipt is a JSON string with the raw purchase JSON and its signature under
        // INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, so the page can pass it on for
        // verification. A put failure leaves it "".
        String purchsetoken = purchase.getPurchaseToken();
        JSONObject jsonReceipt = new JSONObject();
        String ipdata = "";
        try {
            jsonReceipt.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
            jsonReceipt.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
            ipdata = jsonReceipt.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Parameter parameter = new Parameter();
        parameter.add("productid", productId);
        parameter.add("transactionid", transactionid);
        parameter.add("receipt", ipdata);
        parameter.add("purchasetoken", purchsetoken);

        // Key order and types come from Parameter; the JSONObject constructor copies its entries.
        return new JSONObject(parameter);
    }

    /**
     * Uses the same reply shapes as the Google path but does not filter processed ids, skip the
     * purchase in progress, or clean up stored ids.
     */
    private void getHuaweiPendingTransaction(final boolean isSingleResult) {
        PnLog.i(TAG, "huawei获取未确认的购买项>> huawei查询～");
        HuaweiIAPHelper.getInstance().getPendingTransaction(mActivity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
            @Override
            public void onResultListener(List<InAppPurchaseDataMy> pendingTransactionList) {
                // Each Huawei pending item goes through parseHuaweiPurchase and its order id joins
                // repayOrderIdList when it is usable, as on the Google path.
                if (null != pendingTransactionList && pendingTransactionList.size() != 0) {
                    if (isSingleResult) {
                        JSONObject purchaseInfo = null;

                        for (InAppPurchaseDataMy purchaseDataMy : pendingTransactionList) {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息：" + purchaseDataMy.toString());

                            purchaseInfo = parseHuaweiPurchase(purchaseDataMy);
                            if (null != purchaseInfo) {
                                BillingManager.repayOrderIdList.add(purchaseDataMy.getOrderID());
                                break;
                            }
                        }

                        if (null == purchaseInfo) {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，回调JS。");
                            BillingManager.repayOrderIdList.clear();
                            callJs(mBillingPromiseId, null, null);
                        } else {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认购买项信息，回调JS：" + purchaseInfo);
                            callJs(mBillingPromiseId, purchaseInfo, null);
                        }
                    } else {
                        JSONArray pendingTransactions = new JSONArray();

                        for (InAppPurchaseDataMy purchaseDataMy : pendingTransactionList) {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项: " + purchaseDataMy.toString());

                            JSONObject jsonProduct = parseHuaweiPurchase(purchaseDataMy);

                            if (null == jsonProduct) {
                                PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，跳过。");
                                continue;
                            }

                            BillingManager.repayOrderIdList.add(purchaseDataMy.getOrderID());

                            pendingTransactions.put(jsonProduct);
                        }

                        if (pendingTransactions.length() == 0) {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，清空repayOrderIdList。");
                            BillingManager.repayOrderIdList.clear();
                        }

                        PnLog.d(TAG, "huawei获取未确认的购买项>> 回调JS：" + pendingTransactions.length());
                        callJs(mBillingPromiseId, pendingTransactions);
                    }
                } else {
                    // An empty Huawei result replies with no result and, unlike the Google path,
                    // leaves repayOrderIdList and the processed ids untouched.
                    PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，跳过");
                    callJs(mBillingPromiseId, null, null);
                }
            }
        });
    }

    /**
     * Returns null for a null item or any state other than 0, and otherwise builds the same
     * four-field object as parsePurchase, using Huawei's raw purchase data and signature for the
     * receipt.
     */
    private JSONObject parseHuaweiPurchase(InAppPurchaseDataMy purchaseDataMy) {
        if (null == purchaseDataMy) {
            PnLog.e(TAG, "huawei解析未确认的购买项>>purchaseDataMy is null , return null!");
            return null;
        }

        // State 0 is the purchased state, according to the inline note.
        int purchaseState = purchaseDataMy.getPurchaseState();//PurchaseState (0代表已购买)
        if (purchaseState != 0) {
            PnLog.d(TAG, "huawei解析未确认的购买项>>购买项状态为非支付，return null！" + purchaseState);
            return null;
        }

        String productId = purchaseDataMy.getProductId();
        String orderID = purchaseDataMy.getOrderID();
        String purchsetoken = purchaseDataMy.getPurchaseToken();

        JSONObject jsonReceipt = new JSONObject();
        String ipdata = "";
        try {
            jsonReceipt.put("INAPP_PURCHASE_DATA", purchaseDataMy.getInAppPurchaseData());
            jsonReceipt.put("INAPP_DATA_SIGNATURE", purchaseDataMy.getInAppSignature());
            ipdata = jsonReceipt.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Parameter parameter = new Parameter();
        parameter.add("productid", productId);
        parameter.add("transactionid", orderID);
        parameter.add("receipt", ipdata);
        parameter.add("purchasetoken", purchsetoken);

        return new JSONObject(parameter);
    }


    // 获取google商品项信息
    private void getProduct(String itemType, final String promiseId1, final String productid1) {
        // An empty itemType means one-time products; the Google branch retries once with "subs"
        // when nothing matches. Replies with {productid, currency, price} or no result.
        PnLog.d(TAG, "**** 获取商品项 ****：" + productid1 + " itemType:" + itemType);

        // HarmonyOS uses Huawei IAP and returns before any BillingManager is created.
        if (HuaweiHelper.isHarmonyOS()) {
            // 执行华为商品查询
            HuaweiIAPHelper.getInstance().queryProductDetailsAsync(mActivity, productid1, 0, new HuaweiIAPHelper.IProductInfoListListener() {
                // Only the product whose id equals the request is returned; a list without it
                // replies with no result.
                @Override
                public void onSuccessListener(final List<ProductInfo> productInfos) {
                    if (productInfos == null) {
                        PnLog.w(TAG, "没有查询到华为产品项");
                        callJs(promiseId1, null, null);
                    } else {
                        for (ProductInfo productInfo1 : productInfos) {
                            if (productInfo1.getProductId().equals(productid1)) {
                                PnLog.d(TAG, "huawei getProduct(),存在商品：" + productid1);
                                String productidStr = productInfo1.getProductId();
                                String priceCurrencyCode = productInfo1.getCurrency();
                                // Micro units become units, for example 4990000 micros give 4.99.
                                // A parse failure leaves 0.0 and the product is still returned.
                                float priceV = 0.0f;
                                try {
                                    // 华为的价格以micro为单位
                                    priceV = Float.valueOf(productInfo1.getMicrosPrice()) / 1000000.0f;
                                } catch (Exception ex) {
                                    PnLog.e(TAG, "解析价格发生异常！");
                                    ex.printStackTrace();
                                }

                                Map<String, Object> map = new HashMap<>();
                                map.put("productid", productidStr);
                                map.put("currency", priceCurrencyCode);
                                map.put("price", priceV);
                                JSONObject jsonObject = new JSONObject(map);

                                PnLog.d(TAG, "huawei返回商品信息: " + jsonObject);
                                callJs(promiseId1, jsonObject, "");
                                return;
                            }
                        }

                        PnLog.w(TAG, "查询到华为产品项不包含要购买的，不应该出现这个日志。");
                        callJs(promiseId1, null, null);
                    }
                }

                @Override
                public void onFailureListener(int errCode) {
                    PnLog.e(TAG, "查询华为产品项失败,code:" + errCode);
                    callJs(promiseId1, null, null);
                }
            });

            return;
        }

        // No billing manager (billing off, no activity, or no library) replies with no result
        // right away.
        BillingManager billingManager = ensureBillingManager("getProduct()");
        if (null == billingManager) {
            PnLog.e(TAG, "getProduct BillingManager初始化失败 , return!");
            callJs(promiseId1, null, null);
            return;
        }
        mBillingPromiseId = promiseId1;

        PnLog.i(TAG, "getProduct(), type: " + itemType);
        // The listener below receives the billing result code and the product list for this one
        // product id.
        billingManager.queryProductDetailsAsync(
                TextUtils.isEmpty(itemType) ? "inapp" : itemType,
                productid1,
                new BillingManager.IProductDetailsQueryListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // Response code -1 (service disconnected, as the log says) replies with
                        // error "12", and code 5 with error "10"; neither one retries.
                        PnLog.d(TAG, "获取商品项>>获得结果：" + billingResult.getResponseCode());

                        // 服务中断时触发
                        if (billingResult.getResponseCode() == -1) {
                            PnLog.e(TAG, "获取商品项>>服务中断。");
                            callJs(promiseId1, null, "12");
                            return;
                        }

                        if (billingResult.getResponseCode() == 5) {
                            PnLog.e(TAG, "获取商品项>>请检查传入的SkuDetail是否正确，不能为空值。");
                            callJs(promiseId1, null, "10");
                            return;
                        }

                        // The first entry whose id matches builds the reply; the product type
                        // decides where the price comes from.
                        for (ProductDetails details : productDetailsList) {
                            if (details.getProductId().equals(productid1)) {
                                String productid1 = details.getProductId();
                                String priceCurrencyCode = "";
                                String type = details.getProductType();
                                float priceV = 0.0f;

                                try {
                                    // One-time products read the one-time offer; a missing offer
                                    // leaves currency "" and price 0.
                                    if (TextUtils.equals(type, "inapp")) {
                                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
                                        if (oneTimePurchaseOfferDetails != null) {
                                            priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                                            priceV = (Float.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros()) / 1000000.0f);
                                            PnLog.d(TAG, "获取商品项>>返回商品price: " + priceV);
                                        }
                                    } else {
                                        // Subscriptions use the first pricing phase of the first
                                        // offer. An empty list there throws, which the catch below
                                        // absorbs, so the reply still goes out with the defaults.
                                        if (details.getSubscriptionOfferDetails() != null) {
                                            priceCurrencyCode = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                            priceV = Float.valueOf(details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()) / 1000000.0f;
                                            PnLog.d(TAG, "获取商品项>>返回订阅商品price: " + priceV);
                                        }
                                    }
                                } catch (Exception ex) {
                                    PnLog.e(TAG, "SDK检查代码！");
                                    ex.printStackTrace();
                                }

                                Map<String, Object> map = new HashMap<>();
                                map.put("productid", productid1);
                                map.put("currency", priceCurrencyCode);
                                map.put("price", priceV);
                                JSONObject jsonObject = new JSONObject(map);

                                PnLog.d(TAG, "获取商品项>>返回商品信息: " + jsonObject);
                                callJs(promiseId1, jsonObject, "");
                                return;
                            }
                        }

                        // The first empty-type miss retries as "subs"; a miss in the subs query
                        // replies with no result, so at most two queries run.
                        if (TextUtils.isEmpty(itemType)) {
                            PnLog.w(TAG, "获取商品项>>未查询到消费型商品，开始查询订阅");
                            getProduct("subs", promiseId1, productid1);
                        } else {
                            PnLog.w(TAG, "获取商品项>>查询的商品项不存在");
                            callJs(promiseId1, null, null);
                        }
                    }
                }
        );
    }


    // 执行支付
    private void pay(Activity activity, String promiseId1, final String productid1, String json1) {
        // json1 may name a provider ("weixin" or "alipay") with orderid, info, price, mode and
        // nonce; otherwise store billing runs. Missing fields keep their defaults: "" for text and
        // -1 for price.
        PnLog.d(TAG, "pay: " + productid1);

        String provider = ""; // alipay支付宝 weixin 微信
        int price = -1;
        String orderid = "";
        String nonce1 = "";
        String info = "";

        if (!TextUtils.isEmpty(json1)) {
            try {
                JSONObject jsonPayData = new JSONObject(json1);
                if (jsonPayData.has("provider")) {
                    provider = jsonPayData.getString("provider");
                }
                if (jsonPayData.has("orderid")) {
                    orderid = jsonPayData.getString("orderid");
                }
                if (jsonPayData.has("info")) {
                    info = jsonPayData.getString("info");
                }
                if (jsonPayData.has("price")) {
                    price = jsonPayData.getInt("price");
                }
                // 支付宝沙盒模式
                if (jsonPayData.has("mode")) {
                    // Sandbox mode is switched on only for Alipay with mode "sandbox"; EnvUtils is
                    // not reset here for later calls.
                    String payMode = jsonPayData.getString("mode");
                    if (TextUtils.equals(provider, "alipay") && TextUtils.equals(payMode, "sandbox")) {
                        PnLog.d(TAG, "阿里支付打开沙盒模式");
                        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                    }
                }

                if (jsonPayData.has("nonce")) {
                    nonce1 = jsonPayData.getString("nonce");
                    PnLog.d(TAG, "nonce: " + nonce1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // WeChat path: results are only shown as toasts, and the promise is resolved only when
        // WeChat is missing.
        if (TextUtils.equals(provider, "weixin")) {
            // 微信支付
            if (!WechatHelper.isWXAppInstalled()) {
                // The "REQUEST_NATIVE" error is what the page gets back when the WeChat app cannot
                // be found.
                PnLog.e(TAG, "微信未安装，查原因！(检查<queries>标签下是否配置微信包名)");
                callJs(promiseId1, null, "REQUEST_NATIVE");
                return;
            }

            // The SDK activity is finished before the payment request is sent, so the WeChat
            // screen returns to whatever activity lies below it.
            if (null != activity) {
                activity.finish();
            } else {
                PnLog.e(TAG, "weixin pay activity is null,检查代码");
            }

            // An empty order info stops here with no reply, after the activity was already
            // finished.
            if (TextUtils.isEmpty(info)) {
                PnLog.e(TAG, "weixin failed! orderInfo is empty!");
                return;
            }
            PnLog.d(TAG, "执行微信支付");
            // Callbacks only show toasts; the payment outcome reaches the page through other
            // means, not through this promise.
            PnProduct pnProduct = new PnProduct(productid1, orderid, price, nonce1, new IWechatPaymentListener() {
                @Override
                public void onPaymentSuccess(String s) {
                    PnLog.i(TAG, "微信支付成功。onPaymentSuccess");
                    PnMessage.showMessage(activity, "微信支付成功");
                }

                @Override
                public void onError() {
                    PnLog.e(TAG, "微信支付失败。onError");
                    PnMessage.showMessage(activity, "微信支付未成功");
                }

                @Override
                public void onCancel() {
                    PnLog.e(TAG, "微信支付取消。onCancel");
                    PnMessage.showMessage(activity, "微信支付取消");
                }

                @Override
                public void onInstalled(boolean isInstalled) {
                    if (!isInstalled) {
                        PnLog.e(TAG, "微信未安装");
                        PnMessage.showMessage(activity, "微信未安装");
                    } else {
                        PnLog.d(TAG, "微信已安装");
                    }
                }
            });
            // info is the WeChat order info the server prepared, sent together with the product
            // for the callbacks.
            WechatHelper.sendPayReq(info, pnProduct);
        } else if (TextUtils.equals(provider, "alipay")) {
            // 支付宝支付
            if (null != activity) {
                // Alipay path: finishes the activity first, then needs non-empty info; an empty
                // one returns without a reply.
                activity.finish();
            } else {
                PnLog.e(TAG, "alipay pay activity is null,检查代码");
            }
            PnLog.d(TAG, "执行alipay支付");
            if (TextUtils.isEmpty(info)) {
                PnLog.e(TAG, "alipay failed! orderInfo is empty!");
                return;
            }

            PnProduct pnProduct = new PnProduct(productid1, orderid, nonce1, new IAliPaymentListener() {
                @Override
                public void onPaymentSuccess() {
                    PnLog.i(TAG, "支付宝支付成功。onPaymentSuccess");
                    PnMessage.showMessage(activity, "支付宝支付成功");
                }

                @Override
                public void onCancel() {
                    PnLog.e(TAG, "支付宝支付失败。");
                    PnMessage.showMessage(activity, "支付宝支付未成功");
                }
            });

            // Falls back to PnApplication.currentActivity when this instance has no activity; with
            // neither, null is passed.
            if (mActivity == null && PnApplication.currentActivity != null) {
                PnLog.e(TAG, "alipay mActivity is null , use PnApplication.currentActivity!检查代码");
                AliPayHelper.aliPay(PnApplication.currentActivity, info, pnProduct);
            } else {
                AliPayHelper.aliPay(mActivity, info, pnProduct);
            }

        } else {// 华为 / Google 支付
            // Store billing: HarmonyOS goes to Huawei; elsewhere it needs a BillingManager, or the
            // page gets no result at once.
            if (HuaweiHelper.isHarmonyOS()) {
                startHuaweiPurchaseFlow(productid1, promiseId1);
            } else {
                BillingManager billingManager = ensureBillingManager("pay()");
                if (null == billingManager) {
                    PnLog.e(TAG, "pay BillingManager初始化失败 , return!");
                    callJs(promiseId1, null, null);
                    return;
                }
                // Both flags are set before the flow starts, marking this as a new purchase rather
                // than a pending-purchase query.
                billingManager.setBillingVailable(true);
                billingManager.setIsPendingTransaction(false);

                PnLog.d(TAG, "执行Google支付");
                // Stored before starting so that onPurchaseUpdate and onBillingFailedStates reply
                // to this pay call.
                mBillingPromiseId = promiseId1;
                startPurchaseFlow(billingManager, "", productid1, promiseId1);
            }
        }
    }

    /**
     * First queries the product to learn its price type, then opens the Huawei checkout; the
     * payment result arrives in the activity-result callback and is turned into the same
     * four-field object used for pending purchases.
     */
    private void startHuaweiPurchaseFlow(final String productid1, final String finalPromiseId) {
        PnLog.d(TAG, String.format(Locale.CHINA, "startHuaweiPurchaseFlow(%s,%s)", productid1, finalPromiseId));
        HuaweiIAPHelper.getInstance().queryProductDetailsAsync(mActivity, productid1, 0, new HuaweiIAPHelper.IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                if (productInfoList != null) {
                    // Takes the first returned product without comparing ids; a null list replies
                    // with no result.
                    ProductInfo productInfo = productInfoList.get(0);
                    String productid1 = productInfo.getProductId();
                    int priceType = productInfo.getPriceType();

                    PnLog.d(TAG, "startHuaweiPurchaseFlow,存在商品：" + productid1 + " 执行购买...");
                    // The first listener reports whether the checkout opened; the second gets the
                    // payment result later.
                    HuaweiIAPHelper.getInstance().gotoPay(mActivity, productid1, priceType, new HuaweiIAPHelper.IAPListener() {
                        @Override
                        public void onSuccessListener() {
                            PnLog.d(TAG, "启动华为IAP收银台");
                            // The checkout is on screen, so the wait page is closed.
                            closeWait();
                        }

                        @Override
                        public void onFailureListener(int errCode) {
                            PnLog.d(TAG, "华为执行购买发生异常,code: " + errCode);
                            callJs(finalPromiseId, null, "" + errCode);
                        }
                    }, new HuaweiIAPHelper.OnActivityResultCallBack() {
                        @Override
                        public void onPurchaseResultCallBack(PurchaseResultInfo resultInfo) {
                            // Return code 0 builds the receipt reply. Every other code, including
                            // 60000 (logged as a user cancel) and -1, 1 or 60051 (logged as
                            // already owned), replies with that code as the error string.
                            switch (resultInfo.getReturnCode()) {
                                case 0:// 支付完成
                                    String purchaseData = resultInfo.getInAppPurchaseData();

                                    String signatureStr = resultInfo.getInAppDataSignature();

                                    String transaction_id = "";
                                    String productId = "";
                                    String purchsetoken = "";
                                    try {
                                        // If the purchase data cannot be parsed, productid,
                                        // transactionid and purchasetoken stay "" while the
                                        // receipt still holds the raw data.
                                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
                                        productId = inAppPurchaseData.getProductId();
                                        transaction_id = inAppPurchaseData.getOrderID();
                                        purchsetoken = inAppPurchaseData.getPurchaseToken();
                                        inAppPurchaseData.getDeveloperPayload();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonReceipt = new JSONObject();
                                    String ipdata = "";
                                    try {
                                        jsonReceipt.put("INAPP_PURCHASE_DATA", purchaseData);
                                        jsonReceipt.put("INAPP_DATA_SIGNATURE", signatureStr);
                                        ipdata = jsonReceipt.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Parameter parameter = new Parameter();
                                    parameter.add("productid", productId);
                                    parameter.add("transactionid", transaction_id);
                                    parameter.add("receipt", ipdata);
                                    parameter.add("purchasetoken", purchsetoken);

                                    JSONObject jsonObject = new JSONObject(parameter);

                                    PnLog.d(TAG, "华为支付成功: " + jsonObject);
                                    callJs(finalPromiseId, jsonObject, null);
                                    break;

                                case 60000:
                                    PnLog.w(TAG, "用户取消付款");
                                    callJs(finalPromiseId, null, "" + resultInfo.getReturnCode());
                                    break;

                                case -1:
                                case 1:
                                case 60051:
                                    PnLog.w(TAG, "您已经拥有该产品：" + resultInfo.getReturnCode());
                                    callJs(finalPromiseId, null, "" + resultInfo.getReturnCode());
                                    break;

                                default:
                                    PnLog.w(TAG, "支付失败" + resultInfo.getReturnCode());
                                    callJs(finalPromiseId, null, "" + resultInfo.getReturnCode());
                                    break;
                            }
                        }
                    });
                } else {
                    PnLog.e(TAG, "执行华为购买时，要购买的商品不存在");
                    callJs(finalPromiseId, null, null);
                }

            }

            @Override
            public void onFailureListener(int errCode) {
                PnLog.e(TAG, "查询充值项信息发生异常，code: " + errCode);
                callJs(finalPromiseId, null, String.valueOf(errCode));
            }
        });
    }

    /**
     * Same lookup as getProduct: one-time products first, with one retry as "subs" when none
     * matches. A match starts the Play purchase UI, and the result comes back through the billing
     * listener, not through this method.
     */
    private void startPurchaseFlow(BillingManager billingManager, String itemType, final String productid, final String promiseId) {
        PnLog.d(TAG, "**** 执行支付 ****" + productid + " itemType:" + itemType);
        billingManager.queryProductDetailsAsync(
                TextUtils.isEmpty(itemType) ? "inapp" : itemType,
                productid,
                new BillingManager.IProductDetailsQueryListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // Code -1 replies with error "12" and code 5 with error "08", which
                        // differs from getProduct's "10" for the same code.
                        PnLog.d(TAG, "执行支付>>获取要购买的商品项，结果：" + billingResult.getResponseCode());

                        // 服务中断时触发
                        if (billingResult.getResponseCode() == -1) {
                            PnLog.e(TAG, "执行支付>>服务中断。");
                            callJs(promiseId, null, "12");
                            return;
                        }

                        if (billingResult.getResponseCode() == 5) {
                            PnLog.e(TAG, "执行支付>>请检查传入的SkuDetail是否正确，不能为空值。");
                            callJs(promiseId, null, "08");
                            return;
                        }

                        // The first product whose id matches is bought; the other entries are
                        // ignored.
                        for (ProductDetails details : productDetailsList) {
                            if (details.getProductId().equals(productid)) {
                                PnLog.d(TAG, "执行支付>>存在商品：" + details.getProductId() + "，开始执行购买...");

                                // From here the outcome arrives in onPurchaseUpdate or
                                // onBillingFailedStates, which reply to mBillingPromiseId.
                                billingManager.initiatePurchaseFlow(details);
                                return;
                            }
                        }

                        // A second miss under "subs" replies with no result, ending the fallback
                        // chain.
                        if (TextUtils.isEmpty(itemType)) {
                            PnLog.w(TAG, "执行支付>>未查到消费型商品，开始查询订阅");
                            startPurchaseFlow(billingManager, "subs", productid, promiseId);
                        } else {
                            PnLog.e(TAG, "执行支付>>不存在要购买的商品项，productid:" + productid + " itemType:" + itemType);
                            callJs(promiseId, null, null);
                        }
                    }
                });
    }

    // 仅保存transactionid到集合中，用于去重判断
    private void markTransactionProcessed(String transactionid) {
        // Empty ids cannot be matched later, so they are not stored.
        if (TextUtils.isEmpty(transactionid)) {
            PnLog.w(TAG, "markTransactionProcessed: transactionid为空，跳过保存");
            return;
        }

        // Stores the trimmed form, which all lookups compare against; checking and adding under
        // one lock keeps a duplicate out when two threads mark the same id.
        String trimmedId = transactionid.trim();
        synchronized (processedTransactionIds) {
            if (processedTransactionIds.contains(trimmedId)) {
                PnLog.d(TAG, "markTransactionProcessed: transactionid已存在，跳过保存: " + trimmedId);
                return;
            }
            processedTransactionIds.add(trimmedId);
        }
        PnLog.d(TAG, "markTransactionProcessed: 保存transactionid: " + trimmedId);
    }

    // 移除不在有效列表中的transactionid
    private void cleanupUnusedTransactionIds(Set<String> validTransactionIds) {
        // Null means "no information" and keeps every id; an empty set removes them all.
        if (validTransactionIds == null) {
            return;
        }
        try {
            // Iteration must hold the set's lock, or a concurrent add from the bridge thread could
            // throw ConcurrentModificationException.
            synchronized (processedTransactionIds) {
                Iterator<String> iterator = processedTransactionIds.iterator();
                int removedCount = 0;
                while (iterator.hasNext()) {
                    String existingId = iterator.next();
                    // Keeps only ids still listed as unacknowledged; ids of purchases that left
                    // the list are dropped.
                    if (!validTransactionIds.contains(existingId)) {
                        PnLog.d(TAG, "cleanupUnusedTransactionIds: 移除不再需要的transactionid: " + existingId);
                        iterator.remove();
                        removedCount++;
                    }
                }
                PnLog.d(TAG, "cleanupUnusedTransactionIds: 清理完成，移除了" + removedCount + "个ID，剩余" + processedTransactionIds.size() + "个ID");
            }
        } catch (Exception e) {
            PnLog.e(TAG, "cleanupUnusedTransactionIds: 清理transactionid时发生异常");
            e.printStackTrace();
        }
    }

    // 检查transactionid是否已经处理完成
    private boolean isTransactionProcessed(String transactionid) {
        // Null or empty ids count as not processed, so such purchases are never filtered.
        if (TextUtils.isEmpty(transactionid)) {
            return false;
        }

        // isProcessedTransactionId trims again; the exception guard makes any failed lookup count
        // as not processed.
        String trimmedId = transactionid.trim();
        try {
            if (isProcessedTransactionId(trimmedId)) {
                PnLog.d(TAG, "isTransactionProcessed: 发现已处理的transactionid: " + trimmedId);
                return true;
            }
        } catch (Exception e) {
            PnLog.e(TAG, "isTransactionProcessed: 检查transactionid是否已完成时发生异常");
            e.printStackTrace();
        }

        return false;
    }

    // 执行订单完成
    private void finishTransaction(final String purchasetoken, final String transactionid) {
        // Huawei purchases are consumed directly with the token. Google purchases are acknowledged
        // first and consumed in the acknowledgement callback, and the billing manager is released
        // once consuming finishes.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().consumeOwnedPurchase(mActivity, purchasetoken);
        } else {
            // With billing off or unavailable, nothing is acknowledged and only an error is
            // logged; finishTransaction's caller still marks the id as processed.
            final BillingManager billingManager = ensureBillingManager("finishTransaction()");

            if (null != billingManager) {
                PnLog.d(TAG, "finishTransaction(), acknowledgePurchase");
                billingManager.acknowledgePurchase(purchasetoken, new BillingManager.IAcknowledgePurchaseListener() {
                    @Override
                    public void onAcknowledged() {
                        PnLog.d(TAG, "finishTransaction(),购买项已经确认，执行消费！");
                        // Consuming runs only after the acknowledgement succeeded; its result
                        // arrives in onConsumeFinished.
                        billingManager.consumeAsync(
                                purchasetoken,
                                transactionid
                        );
                    }
                });
            } else {
                PnLog.e(TAG, "finishTransaction fialed,mBillingManager is null!");
            }
        }
    }

    /**
     * Built once per BillingManager. Every callback replies to mBillingPromiseId, meaning the
     * latest billing request, not the one that triggered the callback.
     */
    private IBillingUpdatesListener getBillingUpdatesListener() {
        return new IBillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(boolean isSuccess) {
                PnLog.d(TAG, "Billing回调监听>>onBillingClientSetupFinished(): " + isSuccess);
                // Only a failed setup is reported, as an error string; a successful setup replies
                // nothing.
                if (!isSuccess) {
                    callJs(mBillingPromiseId, null, "Billing Service Disconnected!");
                }
            }

            @Override
            public void onConsumeFinished(String token, int responseCode) {
                PnLog.d(TAG, "Billing回调监听>>onConsumeFinished()");
                if (responseCode == 0) {
                    PnLog.d(TAG, "Billing回调监听>>消费成功。");
                } else {
                    PnLog.d(TAG, "Billing回调监听>>消费失败。(如果购买的是订阅项，请忽略这条日志)");
                }

                // Released after every consume, success or not; the next billing call makes a new
                // manager and connection.
                releaseBillingManager("Billing回调监听>>消费结束");
            }

            @Override
            public void onPurchaseUpdate(Purchase purchase) {
                PnLog.d(TAG, "Billing回调监听>>onPurchaseUpdate()");
                // parsePurchase returns null for pending or already processed purchases, so the
                // page then gets no result instead of a duplicate delivery.
                JSONObject purchaseInfo = parsePurchase(purchase);

                if (purchaseInfo == null) {
                    PnLog.e(TAG, "Billing回调监听>>解析购买项失败，回调JS。");
                    callJs(mBillingPromiseId, null, null);
                } else {
                    PnLog.d(TAG, "Billing回调监听>>获取到商品项信息，回调JS：" + purchaseInfo);
                    callJs(mBillingPromiseId, purchaseInfo, null);
                }
            }

            @Override
            public void onBillingFailedStates(int billingResponseCode) {
                // Any non-zero code replies with an empty error and no result; the exact code only
                // appears in the log.
                if (billingResponseCode != 0) {
                    PnLog.e(TAG, "Billing回调监听>>支付过程发生异常,回调JS。" + billingResponseCode);
                    callJs(mBillingPromiseId, null, "");
                } else {
                    PnLog.e(TAG, "Billing回调监听>>不应该显示该日志，sdk检查代码！");
                }
            }

            @Override
            public void launchBillingFlow() {
                PnLog.d(TAG, "Billing回调监听>>拉起Google购买弹框，关闭wait页面");
                // The Play purchase sheet is now up, so the wait page from the pay call is
                // removed.
                closeWait();
            }
        };
    }

    // 关闭wait页面
    private void closeWait() {
        // Runs on the main thread; the activity is finished when removing the wait page leaves no
        // fragment, because a screen with no page would stay blank.
        PnLog.d(TAG, "closeWait()");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "closeWait begin");
                // Without a fragment manager (such as a JsApi built only from a fragment that has
                // none), nothing happens.
                if (singleFragmentManager != null) {
                    PnLog.v(TAG, "before, fragments num:" + singleFragmentManager.getFragmentNum());
                    singleFragmentManager.removeFragmentByName(PnWaitFragment.class.getName());
                    PnLog.v(TAG, "after, fragments num:" + singleFragmentManager.getFragmentNum());

                    // 如果没有其他页面了, 则关闭activity
                    if (singleFragmentManager.getFragmentNum() == 0) {
                        // Zero fragments after removal means the wait page was the only content,
                        // so the host activity is finished.
                        PnLog.d(TAG, "closeWait 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }
            }
        });
    }


    // 执行自关闭
    private void close() {
        // In the background the close is recorded with setClose(true) on the fragment instead of
        // removing it now.
        if (!PnApplication.isForground) {
            PnLog.d(TAG, "stop close,app not forground");
            if (null != mBaseFragment) {
                mBaseFragment.setClose(true);
            }
            return;
        }

        // Fragment changes run on the main thread; finishing the activity follows when this was
        // the last fragment.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                if (singleFragmentManager != null) {
                    PnLog.v(TAG, "关闭 Fragment: " + mBaseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());
                    // Removes the fragment that owns this JsApi, not necessarily the top one.
                    singleFragmentManager.removeFragment(mBaseFragment);
                    PnLog.v(TAG, "after, fragments num:" + singleFragmentManager.getFragmentNum());
                    // 如果没有其他页面了, 则关闭activity
                    if (singleFragmentManager.getFragmentNum() == 0) {
                        PnLog.d(TAG, "close 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }
            }
        });
    }


    // 按target打开url
    private void open(final String url, final String target) {

        // Empty urls are ignored. "301" loads in place, "302" opens a new page with no page data,
        // and "303" hands the url to another app with ACTION_VIEW, which needs an activity; other
        // targets do nothing.
        if (!TextUtils.isEmpty(url)) {
            PnLog.d(TAG, "Open URL: " + url + " target: " + target);
            if (TextUtils.equals("301", target)) {
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        // For urls that PnApplication.checkAntiAddiction accepts, anti-addiction
                        // checks are switched off on this fragment before loading.
                        if (mBaseFragment != null && PnApplication.checkAntiAddiction(url)) {
                            PnLog.d(TAG, "暂停防沉迷检查，301");
                            mBaseFragment.disableAntiAddiction = true;
                        }

                        // Lets PnUtils update the close button of the fragment for the new url
                        // before it loads.
                        PnUtils.checkCloseBtnStatus(mBaseFragment, url);

                        mWebView.loadUrl(url);
                    }
                });
            } else if (TextUtils.equals("302", target)) {
                JsUtils.executeMain(new OpenUrlThread(url, null));
            } else if (TextUtils.equals("303", target) && mActivity != null) {
                // Any app that handles the url may open it; with no such app startActivity throws
                // ActivityNotFoundException, which nothing here catches.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            }
        }
    }


    // 返回Promise结果
    private void callJs(final String promiseId, JSONObject jsonObject, final String error) {
        // Builds {"promiseId", "result", "error"}. org.json's put with a null value removes the
        // key, so for example callJs("7", null, "12") sends {"promiseId":"7","error":"12"} and the
        // page sees no result.
        JSONObject jsonObj = new JSONObject();
        String jsonstring = "";
        try {
            jsonObj.put("promiseId", promiseId);
            jsonObj.put("result", jsonObject);
            jsonObj.put("error", error);
            jsonstring = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is placed in the script as a JavaScript object literal; if building it failed,
        // the script becomes resolvePromise() with no argument.
        final String script = "javascript:PnSDK.resolvePromise(" + jsonstring + ")";
        // The full script, which may hold receipts or tokens, is logged only when private track
        // logging is on; otherwise only the promise id is logged.
        if (PnUtils.isPrivateTrackLog()) {
            PnLog.w(TAG, "callJs>> " + script);
        } else {
            PnLog.w(TAG, "callJs>> " + promiseId + "，输出更多日志需要开启权限");
        }
        // Evaluated on the main thread by CallJsThread, because WebView calls must come from the
        // UI thread.
        JsUtils.executeMain(new CallJsThread(mWebView, script));
    }

    /**
     * Array form for multi-item replies; error is always left out, because put with null removes
     * the key.
     */
    private void callJs(final String promiseId, JSONArray jsonArray) {
        JSONObject jsonObj = new JSONObject();
        String jsonstring = "";
        try {
            jsonObj.put("promiseId", promiseId);
            jsonObj.put("result", jsonArray);
            jsonObj.put("error", null);
            jsonstring = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String script = "javascript:PnSDK.resolvePromise(" + jsonstring + ")";
        if (PnUtils.isPrivateTrackLog()) {
            PnLog.w(TAG, "callJs>> " + script);
        } else {
            PnLog.w(TAG, "callJs>> " + promiseId + "，输出更多日志需要开启权限");
        }
        JsUtils.executeMain(new CallJsThread(mWebView, script));
    }


    /**
     * JSON-object text other than "{}" is parsed and sent as an object through callJs. Anything
     * else goes out as a plain string: "hello" gives result "hello", and "{}" gives the string
     * "{}". Null, "" or "null" give no result at all.
     */
    private void callJsForStr(final String promiseId, String data, final String error) {
        JSONObject jsonObject = null;
        // If the text passes the check but fails to parse, the fallback below still sends it as a
        // plain string.
        if (PnUtils.isJSONObject(data) && !TextUtils.equals(data, "{}")) {
            try {
                jsonObject = new JSONObject(data);
                callJs(promiseId, jsonObject, error);
                return;
            } catch (JSONException e) {
                PnLog.v(TAG, "callJsForStr()>> 发生异常：");
                e.printStackTrace();
            }
        }

        JSONObject jsonObj = new JSONObject();
        String jsonstring = "";
        try {
            jsonObj.put("promiseId", promiseId);
            // Leaves out empty data and the literal text "null", which is what String.valueOf
            // makes of a missing stored value.
            if(!TextUtils.isEmpty(data) && !TextUtils.equals(data, "null")) {
                jsonObj.put("result", data);
            }
            jsonObj.put("error", error);
            jsonstring = jsonObj.toString();
        } catch (JSONException e) {
            PnLog.v(TAG, "callJsForStr()>> 发生异常1：");
            e.printStackTrace();
        }

        // Unlike callJs, this logs the whole script whether or not private track logging is on.
        final String script = "javascript:PnSDK.resolvePromise(" + jsonstring + ")";
        PnLog.w(TAG, "callJsForStr()>> " + script);
        JsUtils.executeMain(new CallJsThread(mWebView, script));
    }


    // 回到首页
    private void homePgae() {
        // Runs on the main thread: loads main.html, hides the close button, and removes the "type"
        // extra from the intent of the activity, so later reads of that intent no longer see it.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/main.html");
                if (mBaseFragment != null) {
                    mBaseFragment.setHiddenClose(true);
                }

                if (null != mActivity && null != mActivity.getIntent()) {
                    String type = mActivity.getIntent().getStringExtra("type");
                    if (type != null) {
                        PnLog.d(TAG, "homePgae,清除type: " + type);
                        mActivity.getIntent().removeExtra("type");
                    } else {
                        PnLog.d(TAG, "homePgae,type is null");
                    }
                }
            }
        });
    }


    /**
     * extraService is JSON text with visible, autoCollect and allowStretch. A null activity
     * returns at once; the rest runs on that activity's UI thread.
     */
    private void showFloatWindow(Activity activity, String extraService) {
        PnLog.d(TAG, String.format(Locale.CHINA, "showFloatWindow(activity, %s)", extraService));
        if (activity == null) {
            PnLog.e(TAG, "showFloatWindow>> activity is null, return! 检查代码！");
            return;
        }


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty extra does nothing, so neither show nor hide is called.
                if (TextUtils.isEmpty(extraService)) {
                    PnLog.e(TAG, "showFloatWindow>> extraService is empty, return!");
                    return;
                }

                // Defaults: hidden, no auto-collect, stretch allowed. A parse error keeps what was
                // read before it, which by default hides the window.
                boolean visible = false;
                boolean autoCollect = false;
                boolean allowStretch = true;

                try {
                    JSONObject extraObj = new JSONObject(extraService);
                    visible = extraObj.has("visible") && extraObj.getBoolean("visible");
                    autoCollect = extraObj.has("autoCollect") && extraObj.getBoolean("autoCollect");
                    if (extraObj.has("allowStretch")) {
                        allowStretch = extraObj.getBoolean("allowStretch");
                    }
                } catch (JSONException e) {
                    PnLog.e(TAG, "extraService json error: ");
                    e.printStackTrace();
                }
                try {
                    if (visible) {
                        // Auto-collect needs both flags; for example,
                        // {"visible":true,"autoCollect":true} with allowStretch left out shows the
                        // window and collapses it automatically.
                        if (allowStretch && autoCollect) {
                            PnLog.d(TAG, "showFloatWindow>> allowStretch is true, autoCollect is true, 3秒后自动收起");
                            PnFloatWindow.instance().builder().setAutoCollect(true);
                        } else {
                            PnLog.d(TAG, "showFloatWindow>> allowStretch is false, autoCollect is false, 不自动收起");
                            PnFloatWindow.instance().builder().setAutoCollect(false);
                        }
                        // Throwable is caught so that a failure in the float window code cannot
                        // crash the UI thread.
                        PnFloatWindow.instance().getInstance().show(activity);
                    } else {
                        PnFloatWindow.instance().getInstance().hide();
                    }
                } catch (Throwable ex) {
                    PnLog.e(TAG, "showFloatWindow>> 发生异常: ");
                    ex.printStackTrace();
                }
            }
        });
    }


    // ====================== 这里是参数 ========================
    // 获取参数的Json序列化
    private JSONObject params() {
        // Collects app, device, channel and SDK-version values plus every tempCache entry into one
        // JSON object for the "params" command; values are read fresh on each call.
        Parameter parameter = new Parameter();
        parameter.add("appid", PnUtils.getAppId());// 游戏appid
        parameter.add("appkey", PnUtils.getAppKey());// 游戏appkey
        parameter.add("l", PnUtils.getLanguage());// 语言编码
        parameter.add("channel", PnUtils.getChannel());// 渠道
        parameter.add("guid", PnUtils.getGuid());
        parameter.add("tapdbid", PnUtils.getTapdbid());
        parameter.add("machine", Build.MANUFACTURER + "-" + Build.MODEL);// 厂商-型号
        parameter.add("bundleid", PnUtils.getPackageName());// 包名
        parameter.add("displayname", PnUtils.getAppName());// 应用名
        parameter.add("vname", PnUtils.getVersion());// 版本名称
        parameter.add("vcode", "" + PnUtils.getVersionCode());// 版本号
        parameter.add("os", PnUtils.getOSVersion());// 系统版本
        parameter.add("dev", PnUtils.getDeviceInfo());// 长设备信息
        parameter.add("deviceid", PnUtils.getDeviceId());
        parameter.add("oaid", PnUtils.getOAID());
        parameter.add("fbl", PnUtils.getFbl());
        parameter.add("syslang", PnUtils.getSyslang());// 系统语言
        parameter.add("privatekey", "YOUR_PRIVATE_KEY");// 私钥
        parameter.add("fcmToken", PnUtils.getFirebaseToken());// fcmToken
        parameter.add("hashkey", PnUtils.getHashKey());
        parameter.add("sdkver", Api.SDK_VER);// sdk版本号

        parameter.add("facebook_appid", FacebookHelper.getFacebookAppId());// fb appid
        parameter.add("supportATAuth", PnUtils.hasSimCard() ? "yes" : "no");
        parameter.add("supportIAP", PnUtils.supportIAP() ? "yes" : "no");
        parameter.add("supportWeChat", PnUtils.supportWeChat() ? "yes" : "no");
        parameter.add("ms", getMobileService());
        parameter.add("oneToken", PnUtils.getOneToken());
        parameter.add("afid", DataHelper.getAppsFlyerUID());
        parameter.add("privateafver", DataHelper.getAppsflyerVer());
        parameter.add("privatefirver", DataHelper.getFirebaseCommonVer());
        parameter.add("privatefirmsgver", DataHelper.getFirebaseMessageVer());
        parameter.add("privatefbver", FacebookHelper.getInstance().getVersion());
        parameter.add("privatetapver", TapHelper.getTapVer());

        parameter.add("net", PnUtils.getNetworkType(PnApplication.mPnApplication));
        parameter.add("carrier", PnUtils.getOperatorName(PnApplication.mPnApplication));
        parameter.add("new", String.valueOf(PnSP.get("new", 0)));
        parameter.add("core", "2");
        parameter.add("android_id", PnUtils.getAndroidId());

        // Entries saved with the "save" command without persistence are added after the built-in
        // keys, so the page sees its own cached values in the same object.
        if (null != PnApplication.tempCache && PnApplication.tempCache.size() > 0) {
            for (Map.Entry<String, String> entry : PnApplication.tempCache.entrySet()) {
                parameter.add(entry.getKey(), entry.getValue());
            }
        }

        // fcmenabled is put on the JSONObject instead of the Parameter, so it keeps whatever type
        // PnUtils.fcmEnabled returns rather than going through Parameter.
        JSONObject jsonParams = new JSONObject(parameter);
        try {
            jsonParams.put("fcmenabled", PnUtils.fcmEnabled());// fcmenabled 用户是否开启消息推送的权限
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

    /**
     * Gives "HMS" on HarmonyOS, "GMS" where store billing is supported, else an empty string.
     */
    private String getMobileService() {
        if (HuaweiHelper.isHarmonyOS()) {
            return "HMS";
        } else if (PnUtils.supportIAP()) {
            return "GMS";
        }
        return "";
    }

    /**
     * Turns page-supplied {productid, amount} items into legacy SkuDetails; items that fail to
     * build are skipped, but a non-object element throws and ends the loop, keeping the ones built
     * so far.
     */
    @Deprecated
    public List<SkuDetails> parseSkuDetails(String locale, JSONArray jsonArray) {
        PnLog.v(TAG, String.format(Locale.CHINA, "parseSkuDetails(%s , %s)", locale, String.valueOf(jsonArray)));

        List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();

        if (jsonArray != null) {
            try {
                final int which = jsonArray.length();
                PnLog.d(TAG, "parseSkuDetails(), jsonArray.length(): " + which);

                // Index loop, because org.json's JSONArray in this API has no iterator over
                // objects.
                for (int c = 0; c < which; c++) {
                    JSONObject jsonProduct = jsonArray.getJSONObject(c);
                    if (jsonProduct != null) {
                        String productidStr = jsonProduct.has("productid") ? jsonProduct.getString("productid") : "";
                        String price = jsonProduct.has("amount") ? jsonProduct.getString("amount") : "";

                        SkuDetails skuDetails = crateSkuDetails(productidStr, price, locale);

                        if (null != skuDetails) {
                            skuDetailsList.add(skuDetails);
                            PnLog.d(TAG, "parseSkuDetails(), skuDetailsList: " + skuDetailsList);
                        }
                    }
                }
            } catch (JSONException e) {
                PnLog.e(TAG, "parseSkuDetails(),发生异常：");
                e.printStackTrace();
            }
        }

        return skuDetailsList;
    }

    /**
     * Builds the JSON that the SkuDetails constructor parses. For example, locale "en_US" and
     * amount "4.99" give Locale("en","US"), currency USD, a symbol from Java's Currency data,
     * price symbol + "4.99" and micros 4990000. Any invalid input returns null.
     */
    @Deprecated
    private SkuDetails crateSkuDetails(String productidStr, String price, String locale) {
        PnLog.d(TAG, String.format(Locale.CHINA, "crateSkuDetails(%s , %s , %s)", productidStr, price, locale));
        JSONObject jsonSkuDetails = new JSONObject();

        try {
            jsonSkuDetails.put("type", "inapp");
            jsonSkuDetails.put("title", productidStr);
            jsonSkuDetails.put("description", productidStr);

            // A locale without "_" keeps only a language; Currency.getInstance then throws
            // IllegalArgumentException for lack of a country, and null is returned.
            Locale localeObj = new Locale(locale);
            // Only the first two parts of the split are used, so "zh_CN_x" is read as zh_CN.
            if (!locale.isEmpty() && locale.contains("_")) {
                String[] split = locale.split("_");
                String language = split[0];
                String country = split[1];
                localeObj = new Locale(language, country);
            }
            String symbol = Currency.getInstance(localeObj).getSymbol(localeObj);
            PnLog.v(TAG, "crateSkuDetails(), symbol: " + symbol);

            jsonSkuDetails.put("price", symbol + price);
            jsonSkuDetails.put("price_currency_code", Currency.getInstance(localeObj).getCurrencyCode());
            // An empty or non-numeric amount throws NumberFormatException, a subclass of
            // IllegalArgumentException, so the catch returns null.
            jsonSkuDetails.put("price_amount_micros", Float.parseFloat(price) * 1e6f);
            jsonSkuDetails.put("skuDetailsToken", "");
            jsonSkuDetails.put("productId", productidStr);
            jsonSkuDetails.put("subscriptionPeriod", "");

            String skuDetails = jsonSkuDetails.toString();

            PnLog.v(TAG, "crateSkuDetails(), jsonSkuDetails: " + skuDetails);

            SkuDetails _skuDetails = new SkuDetails(skuDetails);
            return _skuDetails;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same walk as parseSkuDetails, but builds the SDK's own ProductDetails type, which works
     * without the legacy SkuDetails class.
     */
    public List<com.pn.sdk.billing.ProductDetails> parsePnProductDetails(String locale, JSONArray jsonArray) {
        PnLog.v(TAG, String.format(Locale.CHINA, "parsePnProductDetails(%s , %s)", locale, String.valueOf(jsonArray)));

        List<com.pn.sdk.billing.ProductDetails> pnProductDetailsList = new ArrayList<>();
        if (jsonArray != null) {
            try {
                final int which = jsonArray.length();
                PnLog.d(TAG, "parsePnProductDetails(), jsonArray.length(): " + which);

                for (int c = 0; c < which; c++) {
                    JSONObject jsonProduct = jsonArray.getJSONObject(c);
                    if (jsonProduct != null) {
                        String productidStr = jsonProduct.has("productid") ? jsonProduct.getString("productid") : "";
                        String price = jsonProduct.has("amount") ? jsonProduct.getString("amount") : "";

                        // Null results, from a bad locale or amount, are left out of the list.
                        com.pn.sdk.billing.ProductDetails pnProductDetails = cratePnProductDetails(productidStr, price, locale);
                        if (null != pnProductDetails) {
                            pnProductDetailsList.add(pnProductDetails);
                            PnLog.d(TAG, "parsePnProductDetails(), pnProductDetailsList add:" + pnProductDetails.getProductId());
                        }
                    }
                }
            } catch (JSONException e) {
                PnLog.e(TAG, "parsePnProductDetails(),发生异常：");
                e.printStackTrace();
            }
        }

        return pnProductDetailsList;
    }

    /**
     * Builds ProductDetails JSON with micros, currency code, symbol, plain price and display
     * price; title and description are left empty. Any invalid input returns null.
     */
    private com.pn.sdk.billing.ProductDetails cratePnProductDetails(String productidStr, String price, String locale) {
        PnLog.d(TAG, String.format(Locale.CHINA, "cratePnProductDetails(%s , %s , %s)", productidStr, price, locale));

        JSONObject productDetailsJson = new JSONObject();
        try {
            productDetailsJson.put("type", "inapp");
            productDetailsJson.put("productId", productidStr);

            // An empty amount becomes "0" here, unlike crateSkuDetails, so a missing amount still
            // gives a product priced zero.
            if (TextUtils.isEmpty(price)) {
                PnLog.d(TAG, "cratePnProductDetails(), amount is empty, set amount = 0");
                price = "0";
            }
            // The cast truncates toward zero: "4.99" gives 4990000 micros. A non-numeric amount
            // throws NumberFormatException and makes the method return null.
            long amount = (long) (Double.valueOf(price) * 1e6);//micro
            productDetailsJson.put("price_amount_micros", amount);

            // Locale handling matches crateSkuDetails: language_COUNTRY is split, and a
            // language-only locale fails in Currency.getInstance.
            Locale localeObj = new Locale(locale);
            if (!locale.isEmpty() && locale.contains("_")) {
                String[] split = locale.split("_");
                String language = split[0];
                String country = split[1];
                localeObj = new Locale(language, country);
            }
            // Currency comes from the device-side locale sent by the page, not from any store
            // response.
            String currencyCode = Currency.getInstance(localeObj).getCurrencyCode();
            productDetailsJson.put("price_currency_code", currencyCode);
            String symbol = Currency.getInstance(localeObj).getSymbol(localeObj);

            // Plain price and display text are both derived from the micros value through
            // ProductDetailsHelper.
            productDetailsJson.put("price", ProductDetailsHelper.getPriceDouble(amount));
            productDetailsJson.put("price_symbol", symbol);
            productDetailsJson.put("displayPrice", ProductDetailsHelper.formatPrice(amount, currencyCode));

            productDetailsJson.put("title", "");
            productDetailsJson.put("description", "");

            com.pn.sdk.billing.ProductDetails pnProductDetails = new com.pn.sdk.billing.ProductDetails(productDetailsJson.toString());
            PnLog.d(TAG, pnProductDetails.toString());

            return pnProductDetails;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }


    // ==================== inner classes ======================

    private class WaitThread extends Thread {
        /**
         * Given to JsUtils.executeMain instead of being started here, so run() executes wherever
         * executeMain sends it; it opens the wait page.
         */
        String msg;
        int seconds;

        /**
         * msg and seconds are only forwarded to the page as data.
         */
        public WaitThread(String msg, int seconds) {
            this.msg = msg;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "WaitThread,msg:" + msg + " seconds: " + seconds);
            // The bundle passes the page URL, a "wait" type, billing off and the JSON
            // {"msg","seconds"} as the result that the page reads.
            Bundle bundle = new Bundle();

            String params = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", msg);
                jsonObject.put("seconds", seconds);
                params = jsonObject.toString();
                PnLog.v(TAG, "params: " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result string is "" if the JSON could not be built.
            bundle.putString("result", params);
            bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/wait.html");
            bundle.putString("type", "wait");
            bundle.putBoolean("openBilling", false);
            // The boolean passed to show differs from the false used by OpenUrlThread; without a
            // fragment manager nothing is shown.
            if (singleFragmentManager != null) {
                singleFragmentManager.show(PnWaitFragment.class, bundle, true);
            }
        }
    }

    /**
     * Opens url in a new page, passing result as its data. Inside an existing screen it adds a
     * BaseFragment; otherwise it starts PnMainActivity.
     */
    private class OpenUrlThread extends Thread {
        String url;
        String result;

        public OpenUrlThread(String url, String result) {
            this.url = url;
            this.result = result;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "OpenUrlThread,url:" + url);
            // The bundle holds "url" and "result"; a null result means the new page gets no page
            // data.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("result", result);

            // With a fragment manager the page joins the current fragment stack instead of
            // starting a new activity.
            if (singleFragmentManager != null) {
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager.show()");
                singleFragmentManager.show(BaseFragment.class, bundle, false);
            } else {
                // 通过activity和bundle启动Activity
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager is null , start new Activity");
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required;
                // Android rejects startActivity from a non-activity context without it.
                Intent intent = new Intent(PnApplication.mPnApplication, PnMainActivity.class);
                // The "openUrl" type and the nested bundle are read by PnMainActivity from its
                // intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "openUrl");
                intent.putExtra("bundle", bundle);

                PnApplication.mPnApplication.startActivity(intent);
            }
        }
    }

}
