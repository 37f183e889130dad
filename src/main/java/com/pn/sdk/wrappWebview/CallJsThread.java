/*
 * Runs a JavaScript snippet against the given WebView when the thread runs, passing the string
 * straight to evaluateJavascript and ignoring the value it returns.
 */
package com.pn.sdk.wrappWebview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class CallJsThread extends Thread {

    String jsMethodName;
    WebView mWebView;


    public CallJsThread(WebView webView, String jsMethodName) {
        this.jsMethodName = jsMethodName;
        mWebView =webView;
    }

    @Override
    public void run() {
        mWebView.evaluateJavascript(jsMethodName, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }
}
