/*
 * A WebView subclass that configures itself for JavaScript-driven pages in every constructor and
 * holds a page-data string for callers to set and read. Each constructor calls init, which first
 * invokes the onPageData hook. It then enables JavaScript, DOM storage and automatic window
 * opening, uses default caching, fits wide content to the viewport and makes the background
 * transparent. The product-list and SKU-list callbacks only log what they receive, so subclasses
 * can override them and onPageData to act on the data.
 */
package com.pn.sdk.wrappWebview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.utils.PnLog;

import java.util.List;

public class PnWebView extends WebView {

    private final String TAG = "PnSDK PnWebView";
    protected final String LOG_HEAD = "jsonStr to js: ";
    /**
     * Starts as an empty JSON object, so a reader gets parseable JSON before any setPageData call.
     */
    private String pageData = "{}";


    public PnWebView(Context context) {
        super(context);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public String getPageData() {
        return pageData;
    }

    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    public void onPageData() {

    }

    public void onPnProductList(List<ProductDetails> productDetailsList) {
        if (productDetailsList != null) {
            PnLog.d(TAG, "productDetailsList: " + productDetailsList);
        } else {
            PnLog.d(TAG, "productDetailsList: null");
        }

    }

    public void onSkuDetailsList(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            PnLog.d(TAG, "skuDetailsList: " + skuDetailsList);
        } else {
            PnLog.d(TAG, "skuDetailsList: null");
        }

    }

    //初始化设置
    private void init() {
        // onPageData runs before the settings are applied and, during construction, before any
        // subclass field initialisers have run, so an override must not rely on subclass fields.
        onPageData();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        // 将WebView背景色设置为透明
        setBackgroundColor(Color.TRANSPARENT);

        // Remote debugging of web contents is a static, process-wide switch, so enabling it here
        // affects every WebView in the app.
        if (PnLog.DEBUG) {
            PnLog.d(TAG, "启用对Web内容（HTML CSS JavaScript）的调试");
            setWebContentsDebuggingEnabled(true);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        PnLog.d(TAG, "onScrollChanged");

    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);

    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);

    }


}
