/*
 * Drives JsApi the way page script does, by passing JSON strings to its Method entry point on a
 * PnWebView registered under the PnSDKNative name. Replies are checked by reading the JavaScript
 * the view last evaluated. Each test gets a fresh host from PnTestHost and a new Robolectric
 * activity and view. Calls that carry a promiseId are answered with a PnSDK.resolvePromise script,
 * which the call helper parses. Calls sent only for their effect go straight through
 * bridge.Method, and no reply is read for them.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's part: calls as a page makes them through PnSDKNative, replies read from the WebView. */
@RunWith(RobolectricTestRunner.class)
public class JsApiStorageTest {

    private PnWebView webView;
    private JsApi bridge;

    @Before
    public void setUp() {
        PnTestHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new PnWebView(activity);
        webView.addJavascriptInterface(new JsApi(webView, null), "PnSDKNative");
        // Reading the interface back from the shadow gives the object registered on the view, so
        // each test calls exactly what a page would reach.
        bridge = (JsApi) shadowOf(webView).getJavascriptInterface("PnSDKNative");
    }

    /** Calls the method and returns the result of the PnSDK.resolvePromise({...}) reply. */
    private JSONObject call(String json) throws Exception {
        bridge.Method(json);
        // The reply can be posted to the main looper; idling it runs that work before the last
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:PnSDK.resolvePromise(";
        assertTrue(script, script.startsWith(prefix));
        // Cuts off the prefix and the closing parenthesis, leaving the JSON argument: for
        // javascript:PnSDK.resolvePromise({"promiseId":"p1"}) the parsed text is
        // {"promiseId":"p1"}.
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    @Test
    public void paramsGiveTheAppDeviceAndConfigFields() throws Exception {
        PnSP.put("appid", "1001");
        PnSP.put("channel", "gp_en");
        // The params reply nests its fields under result; appid and channel must echo what PnSP
        // was just given.
        JSONObject result = call("{\"method\":\"params\",\"promiseId\":\"p1\"}").getJSONObject("result");
        assertEquals("1001", result.getString("appid"));
        assertEquals("gp_en", result.getString("channel"));
        assertEquals(PnUtils.getGuid(), result.getString("guid"));
        assertEquals("com.pn.sdk", result.getString("bundleid"));
        assertEquals(PnApplication.tempCache.get("config"), result.getString("config"));
    }

    @Test
    public void getReadsWhatSaveWroteInEitherPersistence() throws Exception {
        // Save calls carry no promiseId, so no reply is read. With persistence false the value
        // goes to PnApplication.tempCache (as the last assert shows); with persistence true it
        // goes to PnSP.
        bridge.Method("{\"method\":\"save\",\"key\":\"nick\",\"value\":\"ann\",\"persistence\":false}");
        bridge.Method("{\"method\":\"save\",\"key\":\"level\",\"value\":7,\"persistence\":true}");

        assertEquals("ann", call("{\"method\":\"get\",\"promiseId\":\"a\",\"key\":\"nick\"}").getString("result"));
        // The int 7 saved persistently comes back as the string "7" in the reply, while PnSP still
        // holds the int.
        assertEquals("7", call("{\"method\":\"get\",\"promiseId\":\"b\",\"key\":\"level\",\"defaultvalue\":0,\"persistence\":true}").getString("result"));
        assertEquals(7, PnSP.get("level", 0));
        // For a persistent key that was never saved, the reply carries the defaultvalue given in
        // the call.
        assertEquals("dflt", call("{\"method\":\"get\",\"promiseId\":\"c\",\"key\":\"never\",\"defaultvalue\":\"dflt\",\"persistence\":true}").getString("result"));
        // A key never saved in memory: the reply has no result.
        assertFalse(call("{\"method\":\"get\",\"promiseId\":\"d\",\"key\":\"never\"}").has("result"));

        // Saving null in memory removes the key from tempCache rather than storing a null.
        bridge.Method("{\"method\":\"save\",\"key\":\"nick\",\"value\":null,\"persistence\":false}");
        assertFalse(PnApplication.tempCache.containsKey("nick"));
    }

    @Test
    public void clipboardIsWrittenThenRead() throws Exception {
        // A clipboard call with data writes it; the same method without data reads it back.
        call("{\"method\":\"clipboard\",\"promiseId\":\"w\",\"data\":\"CODE-42\"}");
        assertEquals("CODE-42", call("{\"method\":\"clipboard\",\"promiseId\":\"r\"}").getString("result"));
    }

    @Test
    public void readFileReturnsTheAssetText() throws Exception {
        JSONObject reply = call("{\"method\":\"readFile\",\"promiseId\":\"f\",\"path\":\"pnsdk/config\",\"ext\":\"json\"}");
        // readFile joins path and ext with a dot. Both sides go through JSONObject.toString, so
        // the comparison does not depend on the asset's spacing.
        assertEquals(new JSONObject(PnUtils.getAssetsJson("pnsdk/config.json")).toString(), reply.getJSONObject("result").toString());
    }

    @Test
    public void translateSavesTheTextsAndTellsTheScreens() throws Exception {
        // The json field is itself a JSON string inside the call's JSON, hence the doubled
        // escapes.
        bridge.Method("{\"method\":\"translate\",\"json\":\"{\\\"BYE\\\":\\\"Au revoir\\\"}\"}");
        // The translate cache is cleared before the lookup, so the text checked must come from
        // what translate saved.
        PnUtils.clearCacheTranslateText();
        assertEquals("Au revoir", PnUtils.getTextTranslate("BYE"));
        Intent last = null;
        // Only the final broadcast matters, so the loop keeps overwriting last until the list
        // ends.
        for (Intent i : shadowOf(PnApplication.mPnApplication).getBroadcastIntents()) {
            last = i;
        }
        assertEquals("permissionMsgUpdate", last.getAction());
    }

    @Test
    public void pageDataIsTheDataTheViewWasGiven() throws Exception {
        // The string given to setPageData comes back parsed as the result object.
        webView.setPageData("{\"mute\":true}");
        assertTrue(call("{\"method\":\"pageData\",\"promiseId\":\"g\"}").getJSONObject("result").getBoolean("mute"));
    }

    @Test
    public void aViewWithoutAScreenGoesHomeAndOpensPagesInItself() {
        bridge.Method("{\"method\":\"homepage\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge was built with a null second argument, and homepage loads the bundled main
        // page into this same view.
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/main.html", shadowOf(webView).getLastLoadedUrl());
        // Open with a target also loads the URL into this view, query string unchanged.
        bridge.Method("{\"method\":\"open\",\"url\":\"https://example.com/a?disable_fcm_dialog=1\",\"target\":\"301\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/a?disable_fcm_dialog=1", shadowOf(webView).getLastLoadedUrl());
    }
}
