/*
 * Shows short user-facing messages. showMessage builds a centered Toast from the toast_view layout
 * on the application context in PnApplication.mPnApplication, and falls back to a stock Toast if
 * building that view throws. The showMessageTranslate methods instead build a PnWebView inside a
 * Runnable handed to JsUtils.executeMain. They load the bundled toast page, expose a JsApi to it
 * as PnSDKNative and hand it a JSON payload through onPageData. Both translate methods share the
 * static mPnWebView, but only the two-argument one reuses an existing instance.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息处理
 *
 */
public class PnMessage {

    private final static String TAG = PnLog.LOG_TAG + "PnMessage";

    /**
     * 使用WebView显示文本
     */
    private static PnWebView mPnWebView = null;

    /**
     * 显示普通文本
     * @param msg
     */
    public static void showMessage(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        //使用自定义视图处理
        int duration = Toast.LENGTH_SHORT;
        // Any exception from here up to show() is caught below and handled with a plain Toast, so
        // a bad layout or resource never reaches the caller.
        try {
            PnLog.d(TAG, "使用自定义Toast视图显示文本：" + msg);
            Toast toast = new Toast(PnApplication.mPnApplication);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater inflate = LayoutInflater.from(PnApplication.mPnApplication);
            View root = inflate.inflate(R.layout.toast_view, null);
            AppCompatTextView textView = root.findViewById(R.id.tv_message_toast);
            textView.setText(msg);
            textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            // Caps the text width at three quarters of the screen width, e.g. a 1080 px wide
            // screen gives (int)(1080 * 0.75) = 810 px. Longer text wraps over at most 10 lines
            // and is cut with an ellipsis at the end.
            int maxWidth = (int) (PnApplication.mPnApplication.getResources().getDisplayMetrics().widthPixels * 0.75);
            textView.setMaxWidth(maxWidth);
            textView.setSingleLine(false);
            textView.setMaxLines(10);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(layoutParams);
            // Length decides the duration: a 31-character message gets LENGTH_LONG, while one of
            // 30 characters or fewer gets LENGTH_SHORT.
            if (msg.length() > 30) {
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.setView(root);
            toast.show();
        } catch (Exception e) {
            PnLog.e(TAG, "自定义Toast视图显示失败，使用默认Toast：" + e.getMessage());
            e.printStackTrace();
            // The fallback keeps the same 30-character threshold; duration starts as LENGTH_SHORT
            // and is raised only for longer text.
            if (msg.length() > 30) {
                duration = Toast.LENGTH_LONG;
            }
            Toast.makeText(PnApplication.mPnApplication, msg, duration).show();
        }
    }

    private static int getSafeInsetLeft() {
        //刘海的宽度
        int safeInsetLeft = 0;
        try {
            safeInsetLeft = (int) PnSP.get("safeInsetLeft", 0);
            PnLog.d(TAG, "获取刘海高度：" + safeInsetLeft);
            int halfInset = safeInsetLeft / 2;
            PnLog.d(TAG, "x偏移：" + (0 - halfInset));
            safeInsetLeft = halfInset;
        } catch (Exception e) {
            PnLog.e(TAG, "获取刘海高度发生异常：");
            e.printStackTrace();
        }
        return safeInsetLeft;
    }

    private static int getNavigationBarHeight() {
        //导航栏高度
        //是否手势
        int height = 0;
        if (NavigationUtils.isGestureNavigation()) {
            return 0;
        }
        int resourceId = PnApplication.mPnApplication.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = PnApplication.mPnApplication.getResources().getDimensionPixelSize(resourceId);
            PnLog.d(TAG, "导航栏高度：" + height);
            PnLog.d(TAG, "因导航x偏移：" + height / 2);
        }
        return height;
    }

    private static int xOffset() {
        return  (0 - getSafeInsetLeft()) + (getNavigationBarHeight() / 2);
    }

    /**
     * 显示普通文本
     * @param msg 文本
     */
    public static void showMessage(Activity activity, final String msg) {
        // The Activity argument is not used; after the empty check, the message goes through the
        // application-context toast above.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        showMessage(msg);

    }

    /**
     * 显示带多语言文本
     * @param key 多语言标识
     */
    public static void showMessageTranslate(final String key) {
        // All WebView work happens inside the Runnable given to JsUtils.executeMain, so nothing is
        // built until that runner executes it.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                // Always creates a new PnWebView and overwrites mPnWebView, so a view left by an
                // earlier call of either translate method is replaced.
                mPnWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        // The page receives {"msg": key}; if building the JSON fails, an empty
                        // string is sent instead.
                        JSONObject object = new JSONObject();
                        String jsonStr = "";
                        try {
                            object.put("msg", key);
                            jsonStr = object.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PnLog.d(TAG, "jsonStr to js: " + jsonStr);
                        setPageData(jsonStr);
                    }
                };
                // The JsApi object is exposed to the page's scripts under the name PnSDKNative,
                // with the same web view passed in.
                mPnWebView.addJavascriptInterface(new JsApi(mPnWebView, null), "PnSDKNative");
                mPnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html");
                // The client is installed after loadUrl and only logs the finished URL.
                mPnWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        PnLog.d(TAG, "onPageFinished：url: " + url);
                    }
                });

                PnLog.d(TAG, "mPnWebView != null ,onPageFinished：url: " + mPnWebView.getOriginalUrl());
            }
        });
    }

    /**
     * 显示带多语言文本
     * @param key 多语言标识
     */
    public static void showMessageTranslate(final String key, final String param) {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                // Always builds a new view, as the one-argument overload does, so every key and
                // param reach the page.
                {
                    mPnWebView = new PnWebView(PnApplication.mPnApplication) {
                        @Override
                        public void onPageData() {
                            JSONObject object = new JSONObject();
                            String jsonStr = "";
                            try {
                                // The payload is {"key": key, "param": param}; org.json's put
                                // drops a name whose value is null, so a null param leaves that
                                // field out.
                                object.put("key", key);
                                object.put("param", param);
                                jsonStr = object.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PnLog.d(TAG, "jsonStr to js: " + jsonStr);
                            setPageData(jsonStr);
                        }
                    };
                    mPnWebView.addJavascriptInterface(new JsApi(mPnWebView, null), "PnSDKNative");
                    mPnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html");
                    mPnWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            PnLog.d(TAG, "onPageFinished：url: " + url);
                        }
                    });
                }
            }
        });
    }
}
