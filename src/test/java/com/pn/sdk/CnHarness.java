package com.pn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The page's part for the CN sign-in, pay and push tests: an activity, its web view and the bridge. */
public class CnHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity activity;
    public final PnWebView webView;
    public final List<Intent> broadcasts = new ArrayList<>();

    /** config: key, value, key, value... put over config.json */
    public CnHarness(String... config) throws JSONException {
        PnApplication.mPnApplication = app;
        PnApplication.configJSONObject = null;
        PnConfigParameterUtil.getConfig("appid");
        for (int i = 0; i < config.length; i += 2) {
            PnApplication.configJSONObject.put(config[i], config[i + 1]);
        }
        PnUtils.lastClick = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PnApplication.currentActivity = activity;
        webView = new PnWebView(activity);
        IntentFilter filter = new IntentFilter("PnSDKPaymentNotification");
        filter.addAction("PnSDKPassportNotification");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Call after each test: config.json is read again by the next one. */
    public static void reset() {
        PnApplication.configJSONObject = null;
    }

    public void bridge(String json) {
        new JsApi(webView, null).Method(json);
    }

    /** The bridge's last promise reply, as the page would get it. */
    public JSONObject reply() throws JSONException {
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return js == null ? null : new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** The started activity of that class, dropping the others started so far. */
    public Intent started(String className) {
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (found == null && i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /** The request-login screen's page data (provider, openid...), or null if it was not opened. */
    public JSONObject requestLoginScreen() throws JSONException {
        ShadowLooper.idleMainLooper();
        Intent screen = started("com.pn.sdk.activitys.PnMainActivity");
        if (screen == null || !"requestLogin".equals(screen.getStringExtra("type"))) {
            return null;
        }
        return new JSONObject(screen.getBundleExtra("bundle").getString("result"));
    }
}
