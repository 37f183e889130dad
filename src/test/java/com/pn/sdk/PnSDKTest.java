/*
 * Robolectric tests that drive PnSDK's public entry points from a plain host Activity. They check
 * the results through saved preferences (PnSP), started intents, broadcasts and the WebView that
 * Api keeps in a private static field. The pages' part is played by calling JsApi.Method directly
 * with the JSON a page would send, then idling the main looper so that posted work runs before the
 * asserts. Each test starts from PnTestHost.start() and a fresh activity. The static
 * PnApplication.configJSONObject is saved before each test and put back after it, because some
 * tests replace it.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.PnJwtUtilTest;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PnSDKTest {

    /**
     * Base asset URL of the SDK's HTML pages; expected URLs are this prefix plus a file name, such
     * as term.html or init.html.
     */
    private static final String PAGES = "file:///android_asset/pnsdk/ui/assets/html/pages/";

    private Activity game;
    private JSONObject bootConfig;

    @Before
    public void setUp() throws Exception {
        PnTestHost.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is static and outlives a single test, so its boot value is kept here for
        // tearDown.
        bootConfig = PnApplication.configJSONObject;
    }

    @After
    public void tearDown() {
        // Puts the boot config back so that a test replacing it cannot change what later tests in
        // the same run see.
        PnApplication.configJSONObject = bootConfig;
    }

    @Test
    public void startShowsTheTermsThenInitLoadsAfterTheyAreAgreed() throws Exception {
        // The arguments are app id, key, channel and language; the asserts below show how each one
        // is saved.
        PnSDK.startWithAppID(game, "1001", "appkey-secret", "gp", "en");

        // The terms screen is the first activity started, and its page URL travels in the "bundle"
        // extra.
        Intent terms = shadowOf(game).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(PAGES + "term.html", terms.getBundleExtra("bundle").getString("url"));
        assertEquals("1001", PnSP.get("appid", ""));
        // The channel is saved with the device language appended, for example "gp_en" when the
        // default locale is English.
        assertEquals("gp_" + Locale.getDefault().getLanguage(), PnSP.get("channel", ""));
        assertEquals("en", PnSP.get("langid", ""));

        // The term page's part: it notifies the decision.
        new JsApi(new PnWebView(game), null).Method(
                "{\"method\":\"notify\",\"notice\":\"PnSDKTermNotification\",\"data\":\"{\\\"agree\\\":true}\"}");
        // Runs the work that the notification posted to the main looper; without this step the
        // terms flag and the init page would not be set yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PnUtils.termAgreed());
        assertInitPageLoaded();
    }

    @Test
    public void configWinsOverArgumentsAndTermMethodNoneSkipsTheTerms() throws Exception {
        // The config names appid "2002", channel "huawei" and term_method "none". The asserts
        // expect these to replace the arguments "1001" and "gp", and no terms screen to be shown.
        PnApplication.configJSONObject = new JSONObject("{\"appid\":\"2002\",\"channel\":\"huawei\",\"term_method\":\"none\"}");

        PnSDK.startWithAppID(game, "1001", "k", "gp", "de");
        shadowOf(Looper.getMainLooper()).idle();

        // With term_method "none", no activity is started, so the init page loads directly.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("2002", PnSP.get("appid", ""));
        assertEquals("huawei_" + Locale.getDefault().getLanguage(), PnSP.get("channel", ""));
        // Starting also saves a non-empty tapdbDeviceId.
        assertFalse(String.valueOf(PnSP.get("tapdbDeviceId", "")).isEmpty());
        assertInitPageLoaded();
    }

    @Test
    public void startWithoutAnActivityIsRefused() {
        try {
            // A null activity must be rejected with a NullPointerException carrying this exact
            // message.
            PnSDK.initWithAppID(null, "1001", "k", "gp", "en", null);
            // Reached only if no exception was thrown.
            fail();
        } catch (NullPointerException e) {
            assertEquals("initWithAppID(...) , activity does not allow null", e.getMessage());
        }
    }

    @Test
    public void setLanguageSavesItAndDropsCachedTranslations() {
        PnSP.put("translateContent", "{\"BYE\":\"Bye\"}");
        // This first lookup reads and caches "Bye" from the saved content.
        assertEquals("Bye", PnUtils.getTextTranslate("BYE"));
        PnSP.put("translateContent", "{\"BYE\":\"Tschüss\"}");

        PnSDK.setLanguage("de");

        assertEquals("de", PnSP.get("langid", ""));
        assertEquals("Tschüss", PnUtils.getTextTranslate("BYE"));
    }

    @Test
    public void accountInfoComesFromTheSavedJwtAndSignOutClearsIt() throws Exception {
        // Before sign-in there is no account info, and the distinct id falls back to the device
        // guid.
        assertNull(PnSDK.getAccountInfo());
        assertEquals(PnUtils.getGuid(), PnSDK.getDistinctID());

        // The sign-in page's part: it saves the state and the token.
        JsApi page = new JsApi(new PnWebView(game), null);
        // privateSigned is saved with persistence false and jwt with persistence true, the way the
        // sign-in page saves them.
        page.Method("{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":true,\"persistence\":false}");
        // The token is built by PnJwtUtilTest.jwt from these claims; getAccountInfo reads its
        // fields back.
        page.Method("{\"method\":\"save\",\"key\":\"jwt\",\"value\":\""
                + PnJwtUtilTest.jwt("{\"uid\":\"42\",\"age\":18,\"guest\":true,\"idmd5\":\"m5\"}") + "\",\"persistence\":true}");

        Map<String, Object> info = PnSDK.getAccountInfo();
        assertEquals("42", info.get("uid"));
        assertEquals(18, info.get("age"));
        // The claim guest:true comes back as the integer 1, not as a boolean.
        assertEquals(1, info.get("guest"));
        assertEquals("m5", info.get("idmd5"));
        // Once signed in, the distinct id is the token's uid.
        assertEquals("42", PnSDK.getDistinctID());

        PnSDK.signOut(game);
        shadowOf(Looper.getMainLooper()).idle();

        // After signing out, Api reports no sign-in, the account info is gone and the saved jwt is
        // empty.
        assertFalse(Api.isSigned());
        assertNull(PnSDK.getAccountInfo());
        assertEquals("", PnSP.get("jwt", ""));
        List<String> actions = new ArrayList<>();
        // Collects the actions of every broadcast that the application sent, so that the passport
        // notice can be found among them.
        for (Intent i : shadowOf(PnApplication.mPnApplication).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        assertTrue(actions.contains(PnSDK.ACTION_SDK_PASSPORT));
    }

    @Test
    public void permissionsAskedAreOnlyTheDeclaredNotNormalOnes() {
        final List<String> results = new ArrayList<>();
        IRequestPermissionsListener listener = new IRequestPermissionsListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        };
        // Robolectric's package manager knows no platform permission: give it INTERNET's.
        PermissionInfo internet = new PermissionInfo();
        internet.name = Manifest.permission.INTERNET;
        internet.protectionLevel = PermissionInfo.PROTECTION_NORMAL;
        // INTERNET is registered with a normal protection level so that the SDK can tell it apart
        // from permissions that must be asked for.
        shadowOf(game.getPackageManager()).addPermissionInfo(internet);
        // INTERNET is normal, CAMERA is not declared: nothing is left to ask.
        PnSDK.requestPermissions(game, listener, false, Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        // READ_PHONE_STATE is granted before the second call, which therefore expects success.
        shadowOf(PnApplication.mPnApplication).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PnSDK.requestPermissions(game, listener, false, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);

        // Results are collected in call order, so the list shows the outcome of each call in turn.
        assertEquals("[failed, success]", results.toString());
    }

    private static void assertInitPageLoaded() throws Exception {
        // Api keeps the init WebView in a private static field, so it is read by reflection.
        Field field = Api.class.getDeclaredField("pnWebView");
        field.setAccessible(true);
        ShadowWebView page = shadowOf((WebView) field.get(null));
        assertEquals(PAGES + "init.html", page.getLastLoadedUrl());
        // The init page must have the "PnSDKNative" bridge registered, which is the name pages use
        // to reach native code.
        assertNotNull(page.getJavascriptInterface("PnSDKNative"));
    }
}
