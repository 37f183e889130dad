package com.pn.sdk.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;

import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.JsApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: remembers each WebView that loads a page, so a test can play that page's part
 * through its PnSDKNative bridge and read the replies.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    private static final List<WebView> loaded = new ArrayList<>();
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loaded.add(real);
    }

    /** The last WebView that loaded the page of that file name. */
    public static WebView page(String name) {
        for (int i = loaded.size() - 1; i >= 0; i--) {
            String url = shadowOf(loaded.get(i)).getLastLoadedUrl();
            if (url != null && url.endsWith("/" + name)) {
                return loaded.get(i);
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's call: Method(json) on the view's bridge; returns the last reply it evaluated. */
    public static JSONObject call(WebView view, String json) throws Exception {
        ((JsApi) shadowOf(view).getJavascriptInterface("PnSDKNative")).Method(json);
        idle();
        return lastReply(view);
    }

    public static JSONObject lastReply(WebView view) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** Broadcasts sent with that action, oldest first. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /** Opens the sign-in screen as the game does; what it started while opening is cleared. */
    public static PnMainActivity openSignInPage(Activity game) {
        PnSDK.signIn(game);
        PnMainActivity main = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The application as a build with that string resource set to value sees it. */
    public static Application withString(final int stringId, final String value) {
        final Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == stringId ? value : super.getString(id);
            }
        };
        return new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
