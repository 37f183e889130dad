/*
 * Exercises the rewarded-ad path. The bridge's showAd or PnSDK.showAdWithExtra picks a network
 * from the config: a cn region with Pangle ids leads to Pangle, and the default config leads to
 * AppLovin. Each outcome reaches the game as an ACTION_AD_REWARDS broadcast whose status extra is
 * reward or cancel. Tests read those broadcasts from the shadow application after draining the
 * main looper, and poll Robolectric's log for AppLovin's asynchronous answers.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.applovin.mediation.MaxReward;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// AppLovin is one per process: its first start here waits for its answer (appLovinLoads... runs
// first), since Robolectric drops a callback still queued when a test ends.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdRewardTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        PnTestHost.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the SDK's current activity at this test's new activity, so no activity from an
        // earlier test is used.
        PnApplication.currentActivity = activity;
    }

    @After
    public void tearDown() {
        // PnLog.DEBUG is static, so a test that turns debug logging on would otherwise leave it on
        // for every later test.
        PnLog.DEBUG = false;
    }

    /**
     * Collects every ad-result broadcast sent so far, in send order, after running queued
     * main-thread work. Broadcasts accumulate over calls within a test, so result indexes count
     * from the test's first ad request.
     */
    private List<Intent> adResults() {
        ShadowLooper.idleMainLooper();
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (PnSDK.ACTION_AD_REWARDS.equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * Builds a MaxReward with a fixed label and amount so AppLovinHelper.onUserRewarded can be
     * driven without an AppLovin ad.
     */
    private static MaxReward reward(final String label, final int amount) {
        return new MaxReward() {
            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public int getAmount() {
                return amount;
            }
        };
    }

    @Test
    public void cnBuildShowsThePangleAdAndReportsRewardThenCancelWhenOffline() throws Exception {
        // Region cn and the Pangle ids in the shared config steer the showAd below to Pangle. The
        // single reward result shows it completed, and the broadcast is addressed to this app's
        // package only.
        PnApplication.configJSONObject.put("region", "cn").put("csj_appid", "5001121").put("csj_unitid", "945122969");
        new JsApi(new PnWebView(activity), null).Method("{\"method\":\"showAd\"}");
        List<Intent> results = adResults();
        assertEquals(1, results.size());
        assertEquals("reward", results.get(0).getStringExtra("status"));
        assertEquals(app.getPackageName(), results.get(0).getPackage());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second request ends in cancel, which is appended as the
        // second broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        PnSDK.showAdWithExtra(activity, null);
        results = adResults();
        assertEquals(2, results.size());
        assertEquals("cancel", results.get(1).getStringExtra("status"));
    }

    @Test
    public void appLovinLoadsItsRewardedAdAndReportsRewardThenCancelAndOpensItsDebugger() throws Exception {
        // Debug logging makes the AppLovin error line and the debugger line appear in the log that
        // logged() searches.
        PnLog.DEBUG = true;
        // the bridge's showAd starts AppLovin with the app's key; no ad is ready yet, so the game gets a cancel
        new JsApi(new PnWebView(activity), null).Method("{\"method\":\"showAd\",\"extra\":\"{}\"}");
        assertEquals("cancel", adResults().get(0).getStringExtra("status"));
        // AppLovin was asked for the rewarded ad of the app's unit, and offline it answers NO_NETWORK (-1009)
        assertTrue(logged("PnSDK AppLovinHelper", "maxError.getCode(): -1009"));

        // The reward broadcast carries label and amount extras, while showAd with no ready ad adds
        // a cancel with neither. That gives three results in all: the first cancel, reward coins
        // 5, then cancel.
        AppLovinHelper helper = AppLovinHelper.getInstance(activity);
        helper.onUserRewarded(null, reward("coins", 5));
        helper.showAd();
        List<Intent> results = adResults();
        assertEquals(3, results.size());
        assertEquals("reward", results.get(1).getStringExtra("status"));
        assertEquals("coins", results.get(1).getStringExtra("label"));
        assertEquals(5, results.get(1).getIntExtra("amount", 0));
        assertEquals("cancel", results.get(2).getStringExtra("status"));
        assertFalse(results.get(2).hasExtra("label"));
        assertFalse(results.get(2).hasExtra("amount"));

        // the debug ad: AppLovin's mediation debugger
        PnSDK.showAdWithExtra(activity, Collections.singletonMap("debug", "true"));
        assertTrue(logged("AppLovinSdk", "[AppLovinSdk] Starting mediation debugger..."));
    }

    /** Whether that line is logged within five seconds (AppLovin answers on its own threads). */
    private static boolean logged(String tag, String line) throws InterruptedException {
        // 100 rounds of 50 ms make up the five seconds. Each round first runs queued main-thread
        // callbacks so that answers posted back from AppLovin's threads get logged, then looks for
        // an exact message match under that tag.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.equals(line)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void appLovinRewardIsLoggedToTapAsAPurchaseInTapsArgumentOrder() throws Exception {
        PnLog.DEBUG = true;
        // With a Tap client id configured, the reward below is expected to be logged by TapHelper
        // as a purchase.
        PnApplication.configJSONObject.put("tap_clientid", "tap-client");
        AppLovinHelper.getInstance(activity).onUserRewarded(null, reward("coins", 5));
        String logged = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PnSDK TapHelper")) {
            if (item.msg.startsWith("logPurchasedEvent: ")) {
                logged = item.msg;
            }
        }
        // The expected line is the event name, USD, 2.0, a 23-digit number, then applovin. If
        // several logPurchasedEvent lines exist, the last one is checked.
        assertTrue(logged, logged != null && logged.matches("logPurchasedEvent: iap_applovin_reward USD 2\\.0 \\d{23} applovin"));
    }
}
