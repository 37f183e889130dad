/*
 * Drives TapTap, QQ, the TapTap update link, TapTap review and QR scanning through the SDK's entry
 * points, answering on behalf of each provider. TapTap login and update callbacks are pulled from
 * private static fields with held and invoked directly. QQ answers arrive through onActivityResult
 * on the hosting PnMainActivity. Scans arrive through receiveResult or PnSDK.onActivityResult. A
 * successful provider login is judged by the requestLogin intent the SDK starts next. setUp
 * installs a config with TapTap and QQ ids and records the TapTap VERSION_CODE, which tearDown
 * restores after a test lowers it to reach the v3 path.
 */
package com.pn.sdk.thirdHelper;

import static com.pn.sdk.billing.PageWebView.openSignInPage;
import static com.pn.sdk.provider.PnTestHost.installApp;
import static com.pn.sdk.billing.PageWebView.call;
import static com.pn.sdk.billing.PageWebView.lastReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.PageWebView;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.BuildConfig;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;
import com.tencent.connect.common.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * TapTap (v4 and v3) and QQ sign-in, the TapTap update link and review, and QR scanning. The TapTap
 * and QQ services and the camera are stand-ins here; their answers are played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class TapQqScanTest {
    private Activity game;
    /**
     * Saved because BuildConfig.VERSION_CODE is a writable static here that one test lowers.
     */
    private int tapVersion;

    @Before
    public void setUp() throws Exception {
        PnApplication.mPnApplication = RuntimeEnvironment.getApplication();
        // tap_clientid, tap_client_token and qq_appid are the provider ids the sign-in paths read.
        // The config is set back to null in tearDown.
        PnApplication.configJSONObject = new JSONObject("{\"tap_clientid\":\"tap-id\",\"tap_client_token\":\"tap-token\","
                + "\"qq_appid\":\"1101\",\"appid\":\"1001\"}");
        PnUtils.lastClick = 0;
        tapVersion = BuildConfig.VERSION_CODE;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BuildConfig.VERSION_CODE = tapVersion;
        PnApplication.configJSONObject = null;
    }

    /** A private static field of a stand-in: the callback its service would answer. */
    private static Object held(Class<?> standIn, String name) throws Exception {
        // getDeclaredField searches only the given class, not its superclasses. Calling
        // f.get(null) works only for static fields.
        Field f = standIn.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The sign-in that a successful provider login hands on to the SDK's server page. */
    private static JSONObject requestLogin(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent it returns, so each call checks the next
        // activity the SDK started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals("requestLogin", next.getStringExtra("type"));
        // The provider's login result travels as a JSON string under the result key of the bundle
        // extra.
        return new JSONObject(next.getBundleExtra("bundle").getString("result"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tapTapV4SignInAndOut() throws Exception {
        // With the VERSION_CODE left as in setUp, the v4 login path is selected.
        assertTrue(TapHelper.isTapV4());
        PnMainActivity main = openSignInPage(game);
        call(PageWebView.page("main.html"), "{\"method\":\"login\",\"provider\":\"taptap\",\"extra\":\"\",\"promiseId\":\"t1\"}");
        // TapTap's login, played here, answers with the account
        ((TapTapCallback<TapTapAccount>) held(TapTapLogin.class, "pendingCallback"))
                .onSuccess(new TapTapAccount(Collections.singletonMap("kid", "tap-kid")));
        PageWebView.idle();
        JSONObject login = requestLogin(main);
        assertEquals("taptap", login.getString("provider"));
        // Here openid is the TapTap account map serialized as JSON, not a single id string.
        assertEquals("{\"kid\":\"tap-kid\"}", login.getString("openid"));
        assertEquals("taptap", PnSP.get("loginType", ""));

        Api.getInstance().signOut(main);
        // Signing out also clears TapTap's current account, besides the stored login type.
        assertNull(TapTapLogin.getCurrentTapAccount());
        assertEquals("", PnSP.get("loginType", ""));
    }

    @Test
    public void tapTapBelow454SignsInThroughTheV3Bridge() throws Exception {
        // A VERSION_CODE below the v4 threshold turns isTapV4 false and makes getTapVer report the
        // v3 version.
        BuildConfig.VERSION_CODE = 404000000;
        assertFalse(TapHelper.isTapV4());
        assertEquals("3.29.0", TapHelper.getTapVer());
        PnMainActivity main = openSignInPage(game);
        call(PageWebView.page("main.html"), "{\"method\":\"login\",\"provider\":\"taptap\",\"extra\":\"\",\"promiseId\":\"t2\"}");
        ((TapLoginHelper.TapLoginResultCallback) held(TapLoginHelper.class, "loginCallback"))
                .onLoginSuccess(new AccessToken("kid-3", "mac-3"));
        PageWebView.idle();
        // On the v3 path openid is again a JSON string, now carrying the kid from the AccessToken.
        assertEquals("kid-3", new JSONObject(requestLogin(main).getString("openid")).getString("kid"));
    }

    @Test
    public void qqSignInAndOut() throws Exception {
        PnMainActivity main = openSignInPage(game);
        call(PageWebView.page("main.html"), "{\"method\":\"login\",\"provider\":\"qq\",\"extra\":\"\",\"promiseId\":\"q1\"}");
        // the QQ app answers through the activity result the host forwards
        shadowOf(main).callOnActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"qq-open-1\",\"access_token\":\"qq-token\"}"));
        PageWebView.idle();
        JSONObject login = requestLogin(main);
        assertEquals("qq", login.getString("provider"));
        assertEquals("qq-open-1", login.getString("openid"));

        // a cancelled QQ login answers the page with nothing
        PnUtils.lastClick = 0;
        WebView page = PageWebView.page("main.html");
        call(page, "{\"method\":\"login\",\"provider\":\"qq\",\"extra\":\"\",\"promiseId\":\"q2\"}");
        // A cancelled result with no intent. The q2 reply must still arrive, but without a result
        // field.
        shadowOf(main).callOnActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        PageWebView.idle();
        JSONObject reply = lastReply(page);
        assertEquals("q2", reply.getString("promiseId"));
        assertFalse(reply.has("result"));

        Api.getInstance().signOut(main);
        assertEquals("", PnSP.get("loginType", ""));
    }

    @Test
    public void updateLinkOpensTheTapTapUpdate() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://game?action=updateIntent&placeholder=https%3A%2F%2Fexample.com%2Fgame.apk"));
        // TapTap not installed: the download page instead
        PnMainActivity fallback = Robolectric.buildActivity(PnMainActivity.class, new Intent(link)).setup().get();
        // With no TapTap app installed, the activity starts an openUrl intent for the download and
        // finishes itself.
        assertTrue(fallback.isFinishing());
        Intent download = shadowOf(fallback).getNextStartedActivity();
        assertEquals("openUrl", download.getStringExtra("type"));
        assertTrue(download.getBundleExtra("bundle").toString().contains("https://example.com/game.apk"));
        // No update callback was registered on the fallback branch.
        assertNull(held(TapTapUpdate.class, "pendingCallback"));

        // Makes com.taptap.global visible as installed, so the same link now opens the TapTap
        // update instead.
        installApp("com.taptap.global");
        PnMainActivity main = Robolectric.buildActivity(PnMainActivity.class, link).setup().get();
        // While the update is pending, the activity's toString is stored under
        // tapupdate_activity_id. Cancelling clears it and finishes the activity.
        assertEquals(main.toString(), PnSP.get("tapupdate_activity_id", ""));
        // the user cancels in TapTap
        ((TapTapUpdateCallback) held(TapTapUpdate.class, "pendingCallback")).onCancel();
        assertEquals("", PnSP.get("tapupdate_activity_id", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void cnAppReviewOpensTapTapReview() throws Exception {
        PnApplication.configJSONObject.put("region", "cn");
        // The count is read first so the assertions compare against it. With region cn, appReview
        // opens TapTap review only once com.taptap is installed.
        int before = (int) held(TapTapReview.class, "openCount");
        PnSDK.appReview(game, "s1", "", "", null);
        assertEquals(before, held(TapTapReview.class, "openCount"));
        installApp("com.taptap");
        PnSDK.appReview(game, "s1", "", "", null);
        assertEquals(before + 1, held(TapTapReview.class, "openCount"));
    }

    @Test
    public void scanQRCode() throws Exception {
        PnMainActivity main = openSignInPage(game);
        final List<String> scans = new ArrayList<>();
        // scans::add is the success callback, so results collect in arrival order.
        PnSDK.scanQRCode(main, scans::add, null);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scanner is launched for result from main, identified by its component class name.
        assertEquals("qrscanner.CameraScanActivity", scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"ticket\":\"t-1\"}"));
        assertEquals(Collections.singletonList("{\"ticket\":\"t-1\"}"), scans);

        // a game Activity with no result registry: the answer comes through the game's forwarded onActivityResult
        PnSDK.scanQRCode(game, scans::add, null);
        // With a plain game Activity, the scanner is started from that Activity. The request code
        // it used is what must be forwarded to PnSDK.onActivityResult.
        scan = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("qrscanner.CameraScanActivity", scan.intent.getComponent().getClassName());
        PnSDK.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "game-code"));
        assertEquals(Arrays.asList("{\"ticket\":\"t-1\"}", "game-code"), scans);

        // the page's scanQRCode: the scanned text comes back; a cancelled scan answers empty
        WebView page = PageWebView.page("main.html");
        // The page lives in main, so the page's scan is launched from main.
        call(page, "{\"method\":\"scanQRCode\",\"promiseId\":\"s1\"}");
        scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com/tv?code=42"));
        PageWebView.idle();
        // The reply's result is the raw scanned text, unchanged.
        assertEquals("https://example.com/tv?code=42", lastReply(page).getString("result"));
        call(page, "{\"method\":\"scanQRCode\",\"promiseId\":\"s2\"}");
        scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        PageWebView.idle();
        // A cancelled scan still answers promise s2, with no result field.
        assertEquals("s2", lastReply(page).getString("promiseId"));
        assertFalse(lastReply(page).has("result"));
    }
}
