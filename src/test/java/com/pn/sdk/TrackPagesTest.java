/*
 * Checks that trackAccount and trackTransaction each load their tracking page into a WebView and
 * carry their values as JSON page data. The PageWebView shadow finds a loaded page by its file
 * name and runs pending work. Transaction tracking depends on sign-in state: with no privateSigned
 * entry in PnApplication.tempCache no page appears, and once "true" is put there the page carries
 * the order id, product, currency and price.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.PageWebView;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class TrackPagesTest {

    @Test
    public void trackAccountAndASignedInTransactionLoadTheirTrackingPagesWithTheirData() throws Exception {
        PnTestHost.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        PnSDK.trackAccount("acc-1001", Collections.singletonMap("server", "s1"));
        // Lets the queued page load finish before the page is looked up.
        PageWebView.idle();
        WebView account = PageWebView.page("track_account.html");
        assertNotNull(account);
        assertNotNull(shadowOf(account).getJavascriptInterface("PnSDKNative"));
        // The account id is sent as "openid", and each entry of the map, here server, becomes a
        // field of the same name.
        JSONObject data = new JSONObject(((PnWebView) account).getPageData());
        assertEquals("acc-1001", data.getString("openid"));
        assertEquals("s1", data.getString("server"));

        PnSDK.trackTransaction(game, "gem_60", "GPA.1", 0.99f, "USD");
        PageWebView.idle();
        assertNull("signed out: nothing is tracked", PageWebView.page("track_transaction.html"));

        // Marks the session as signed in; the same call that produced no page before now loads
        // one.
        PnApplication.tempCache.put("privateSigned", "true");
        PnSDK.trackTransaction(game, "gem_60", "GPA.1", 0.99f, "USD");
        PageWebView.idle();
        WebView transaction = PageWebView.page("track_transaction.html");
        assertNotNull(transaction);
        data = new JSONObject(((PnWebView) transaction).getPageData());
        assertEquals("GPA.1", data.getString("orderid"));
        assertEquals("gem_60", data.getString("product"));
        assertEquals("USD", data.getString("currency"));
        // The price was passed as the float 0.99f, which widens to a double only close to 0.99, so
        // the comparison allows a delta of 1e-6.
        assertEquals(0.99, data.getDouble("price"), 1e-6);
    }
}
