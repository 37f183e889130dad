/*
 * Drives PnMainActivity through the intents that PnSDK starts. Each test calls an SDK entry point
 * on a plain host activity, takes the next started intent from the application's shadow, builds
 * PnMainActivity with it and inspects the topmost fragment's WebView through ShadowWebView. Page
 * behaviour is played by calling the JsApi registered as "PnSDKNative" with the JSON a page would
 * send, and then idling the main looper. ExitShadow replaces PnApplication.exitApp so that exits
 * are counted and the test run goes on; instrumentedPackages lets Robolectric apply that shadow to
 * the SDK's own class. setUp resets the static click timestamps and the receiver singleton so that
 * the outcome does not depend on test order.
 */
package com.pn.sdk.activitys;

import static com.pn.sdk.provider.PnTestHost.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import androidx.fragment.app.Fragment;

import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnPermissionFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.provider.PnTestHost;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PnMainActivity's screens, opened as the game opens them and driven as their pages drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExitShadow.class, instrumentedPackages = "com.pn.sdk.application")
public class PnMainActivityTest {

    private static final String PAGES = "file:///android_asset/pnsdk/ui/assets/html/pages/";

    private Activity game;
    private JSONObject bootConfig;

    @Before
    public void setUp() throws Exception {
        PnTestHost.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ExitShadow.exits = 0;
        // Clears the sign-in click timestamp so that a sign-in from an earlier test cannot make
        // the first call here look like a repeat.
        setStatic(PnSDK.class, "signInlastClick", 0L);
        // Clears the static receiver instance so that the terms flow in each test starts without
        // one.
        setStatic(AppStartTermBroadcastReceiver.class, "sInstance", null);
        PnUtils.lastClick = 0;
        bootConfig = PnApplication.configJSONObject;
    }

    @After
    public void tearDown() {
        PnApplication.configJSONObject = bootConfig;
    }

    @Test
    public void signInOpensTheSignInPageAndDropsARepeatWithinASecond() throws Exception {
        // Waits until at most 500 ms of the current wall-clock second have passed, so that both
        // calls below start at least 500 ms before the second rolls over.
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(20);
        }
        PnSDK.signIn(game);
        PnSDK.signIn(game);

        Intent intent = next();
        // The second call, made right after the first, started no screen.
        assertNull(next());
        BaseFragment page = top(open(intent));
        assertEquals(PAGES + "main.html", web(page).getLastLoadedUrl());
        // The sign-in page is opened with its close button hidden.
        assertTrue(page.isHiddenClose());
    }

    @Test
    public void theScreenKeepsOnePassportReceiverAcrossResumesAndDropsItOnDestroy() {
        // Baseline count of receivers for the passport action, because earlier screens may have
        // left some registered.
        int before = passportReceivers();
        ActivityController<PnMainActivity> screen = Robolectric.buildActivity(PnMainActivity.class).setup();
        // Two resume cycles must not register a second receiver; exactly one is added while the
        // screen lives.
        screen.pause().resume().pause().resume();
        assertEquals(before + 1, passportReceivers());
        screen.pause().stop().destroy();
        // Destroying the screen removes its receiver, so the count returns to the baseline.
        assertEquals(before, passportReceivers());
    }

    @Test
    public void eachScreenOpensItsPageWithItsBundle() throws Exception {
        Map<String, Object> extra = new HashMap<>();
        extra.put("level", "3");
        // Entries of the extra map, here level "3", show up in the page data beside the server.
        PnSDK.userCenter(game, "s1", "sdk1", "pay1", extra);
        JSONObject data = page("userCenter", PAGES + "userCenter.html");
        assertEquals("s1", data.getString("server"));
        assertEquals("3", data.getString("level"));

        PnSDK.bugReport(game, "s1", "sdk1", "pay1", null);
        assertEquals("bugReport", page("bugReport", PAGES + "bugReport.html").getString("target"));

        PnSDK.openService(game, "survey", extra);
        assertEquals("survey", page("openService", PAGES + "openService.html").getString("service"));

        Map<String, Object> url = new HashMap<>();
        url.put("url", "https://example.com/service");
        PnSDK.openService(game, "URL", url);
        // The "URL" service opens an openUrl screen that loads the given url itself, not an asset
        // page.
        page("openUrl", "https://example.com/service");
        // Without a url entry, the "URL" service starts no screen.
        PnSDK.openService(game, "URL", new HashMap<String, Object>());
        assertNull(next());

        PnSDK.showWebContent(game, "https://example.com/news");
        page("openUrl", "https://example.com/news");

        PnSDK.appReview(game, "s1", "sdk1", "pay1", null);
        assertEquals("pay1", page("appreview", PAGES + "appreview.html").getString("payServer"));

        PnSDK.storeReview(game);
        page("storereview", PAGES + "storereview.html");

        // Marks the session as signed in before the payment call.
        PnApplication.tempCache.put("privateSigned", "true");
        PnSDK.payWithProductID(game, "gem1", "srv1", "nonce1", null);
        data = page("payment", PAGES + "payment.html");
        assertEquals("gem1", data.getString("productid"));
        assertEquals("nonce1", data.getString("nonce"));
    }

    @Test
    public void refusedTermsExit() throws Exception {
        PnSDK.startWithAppID(game, "1001", "k", "gp", "en");
        // Starting shows the terms screen, which is opened here so that its bridge can be driven.
        BaseFragment terms = top(open(next()));
        assertEquals(PAGES + "term.html", web(terms).getLastLoadedUrl());

        // The page refuses the terms through the same notification that it uses to agree.
        call(terms, "{\"method\":\"notify\",\"notice\":\"PnSDKTermNotification\",\"data\":\"{\\\"agree\\\":false}\"}");

        assertFalse(PnUtils.termAgreed());
        // Refusing leaves the terms not agreed and exits once, which ExitShadow counts instead of
        // ending the process.
        assertEquals(1, ExitShadow.exits);
    }

    @Test
    public void agreedTermsCloseTheTermsScreen() throws Exception {
        PnSDK.startWithAppID(game, "1001", "k", "gp", "en");
        PnMainActivity screen = open(next());

        call(top(screen), "{\"method\":\"notify\",\"notice\":\"PnSDKTermNotification\",\"data\":\"{\\\"agree\\\":true}\"}");

        assertTrue(PnUtils.termAgreed());
        // Agreeing closes the terms screen and does not exit.
        assertTrue(screen.isFinishing());
        assertEquals(0, ExitShadow.exits);
    }

    @Test
    public void startUpActivityShowsTheTermsThenStartsTheGame() throws Exception {
        // With region "cn", the start-up activity opens term_cn.html instead of term.html.
        PnApplication.configJSONObject = new JSONObject("{\"region\":\"cn\"}");
        PnAppStartUpActivity startUp = Robolectric.buildActivity(PnAppStartUpActivity.class).setup().get();
        Intent terms = next();
        assertEquals(PAGES + "term_cn.html", terms.getBundleExtra("bundle").getString("url"));
        // sdkOpenTerm marks the terms screen as opened by the start-up activity.
        assertTrue(terms.getBundleExtra("bundle").getBoolean("sdkOpenTerm"));

        new JsApi(new PnWebView(startUp), null).Method(
                "{\"method\":\"notify\",\"notice\":\"PnSDKTermNotification\",\"data\":\"{\\\"agree\\\":true}\"}");
        idle();
        // Once the terms are agreed, the start-up activity goes on to the game activity named
        // here.
        assertEquals("com.tencent.msgame.GameStartActivity", next().getComponent().getClassName());

        // Agreed once: the next start goes straight to the game.
        Robolectric.buildActivity(PnAppStartUpActivity.class).setup();
        // The terms are already agreed, so no terms screen comes first; the game class is also
        // saved under gameActivity.
        assertEquals("com.tencent.msgame.GameStartActivity", next().getComponent().getClassName());
        assertEquals("com.tencent.msgame.GameStartActivity", PnSP.get("gameActivity", ""));
    }

    @Test
    public void permissionScreenAsksAndItsAnswerReachesTheListener() throws Exception {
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
        String[] phone = {Manifest.permission.READ_PHONE_STATE};

        // true marks the permission as necessary, which the page sees as isNecessary.
        PnSDK.requestPermissions(game, listener, true, phone);
        PnMainActivity screen = open(next());
        BaseFragment page = top(screen);
        assertTrue(page instanceof PnPermissionFragment);
        assertEquals(PAGES + "permission.html", web(page).getLastLoadedUrl());
        JSONObject data = new JSONObject(page.getPnWebview().getPageData());
        assertEquals(Manifest.permission.READ_PHONE_STATE, data.getJSONArray("permissions").getString(0));
        assertTrue(data.getBoolean("isNecessary"));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The screen asks with request code 50001; the answers below are delivered with the same
        // code.
        assertEquals(50001, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);

        // A translation sent through the bridge reaches the open permission page.
        call(page, "{\"method\":\"translate\",\"json\":\"{\\\"PERMISSION_MSG\\\":\\\"Bitte\\\"}\"}");
        // A translation sent through the bridge reloads the open page once and puts the sent JSON
        // in the page data under "translate".
        assertEquals(1, web(page).getReloadInvocations());
        assertEquals("{\"PERMISSION_MSG\":\"Bitte\"}", new JSONObject(page.getPnWebview().getPageData()).getString("translate"));

        // Denying reports failure to the listener and closes the screen.
        screen.onRequestPermissionsResult(50001, phone, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("[failed]", results.toString());
        assertTrue(screen.isFinishing());

        PnSDK.requestPermissions(game, listener, false, phone);
        screen = open(next());
        // The permission is granted in the application before the result is delivered, so the
        // SDK's own permission check agrees with the granted answer.
        shadowOf(PnApplication.mPnApplication).grantPermissions(phone);
        screen.onRequestPermissionsResult(50001, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("[failed, success]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deepLinks() throws Exception {
        PnMainActivity link = open(view("pnsdk://game"));
        assertEquals(PnAppStartUpActivity.class.getName(), next().getComponent().getClassName());

        link = open(view("pnsdk://game?action=purchaseIntent&productIdentifier=gem1"));
        // purchaseIntent broadcasts ACTION_REQUEST_PAYMENT with the productIdentifier as
        // "productid", then closes the link screen.
        Intent request = lastBroadcast();
        assertEquals(PnSDK.ACTION_REQUEST_PAYMENT, request.getAction());
        assertEquals("gem1", request.getStringExtra("productid"));
        assertTrue(link.isFinishing());

        String authorize = "pnsdk://game?action=authorizeIntent&url=https://example.com/auth";
        open(view(authorize));
        assertEquals(PnAppStartUpActivity.class.getName(), next().getComponent().getClassName());
        // While signed out, an authorize link starts the start-up activity and keeps the whole
        // link in tempCache under authorizeIntent.
        assertEquals(authorize, PnApplication.tempCache.get("authorizeIntent"));

        PnApplication.tempCache.put("privateSigned", "true");
        PnSP.put("jwt", "a.b.c");
        open(view(authorize));
        assertEquals("https://example.com/auth?&jwt=a.b.c", next().getDataString());

        // serviceIntent with name openService starts an openService screen on its asset page.
        open(view("pnsdk://game?action=serviceIntent&name=openService"));
        Intent service = next();
        assertEquals(PnMainActivity.TYPE_OPEN_SERVICE, service.getStringExtra("type"));
        assertEquals(PAGES + "openService.html", service.getBundleExtra("bundle").getString("url"));
    }

    @Test
    public void bridgeNavigation() throws Exception {
        // An SDK asset URL passed to showWebContent opens a screen whose page can then be driven
        // through the bridge.
        PnSDK.showWebContent(game, PAGES + "userCenter.html");
        PnMainActivity screen = open(next());
        BaseFragment page = top(screen);

        // openPage's params are the opened page's pageData, in the same view (301) or a new one (302)
        String params = "\"params\":\"{\\\"tab\\\":\\\"gifts\\\"}\"}";
        // Target 301 loads bugReport.html in the same fragment, and the params become that page's
        // data.
        call(page, "{\"method\":\"openPage\",\"file\":\"bugReport\",\"target\":\"301\"," + params);
        assertEquals(PAGES + "bugReport.html", web(page).getLastLoadedUrl());
        assertEquals("gifts", new JSONObject(page.getPnWebview().getPageData()).getString("tab"));

        // Target 302 adds a new fragment on top, which then becomes the top page.
        call(page, "{\"method\":\"openPage\",\"file\":\"openService\",\"target\":\"302\"," + params);
        BaseFragment second = top(screen);
        assertEquals(PAGES + "openService.html", web(second).getLastLoadedUrl());
        assertEquals("gifts", new JSONObject(second.getPnWebview().getPageData()).getString("tab"));

        call(second, "{\"method\":\"open\",\"url\":\"https://example.com/a\",\"target\":\"301\"}");
        assertEquals("https://example.com/a", web(second).getLastLoadedUrl());
        // Target 303 leaves the app: an intent with the URL as its data is started.
        call(second, "{\"method\":\"open\",\"url\":\"https://example.com/b\",\"target\":\"303\"}");
        assertEquals("https://example.com/b", next().getDataString());
        call(second, "{\"method\":\"open\",\"url\":\"" + PAGES + "wait.html\",\"target\":\"302\"}");
        // The first page, the openService page and the wait.html page opened with 302 make three
        // fragments.
        assertEquals(3, screen.getSupportFragmentManager().getFragments().size());
        call(top(screen), "{\"method\":\"close\"}");
        call(second, "{\"method\":\"close\"}");
        // Closing the two upper fragments one by one leaves the first page on top again.
        assertEquals(page, top(screen));

        call(page, "{\"method\":\"hideClose\",\"hidden\":true}");
        assertTrue(page.isHiddenClose());
        call(page, "{\"method\":\"hideClose\",\"hidden\":false}");
        assertFalse(page.isHiddenClose());

        // A wait call pushes a PnWaitFragment that shows the message from wait.html.
        call(page, "{\"method\":\"wait\",\"msg\":\"Paying\",\"seconds\":5}");
        BaseFragment wait = top(screen);
        assertTrue(wait instanceof PnWaitFragment);
        assertEquals(PAGES + "wait.html", web(wait).getLastLoadedUrl());
        assertEquals("Paying", new JSONObject(wait.getPnWebview().getPageData()).getString("msg"));
        // An empty message with 0 seconds removes the wait fragment.
        call(page, "{\"method\":\"wait\",\"msg\":\"\",\"seconds\":0}");
        assertEquals(page, top(screen));

        // homepage loads main.html, hides the close button and clears the screen's "type" extra.
        call(page, "{\"method\":\"homepage\"}");
        assertEquals(PAGES + "main.html", web(page).getLastLoadedUrl());
        assertTrue(page.isHiddenClose());
        assertNull(screen.getIntent().getStringExtra("type"));

        call(page, "{\"method\":\"androidToast\",\"msg\":\"Hello\"}");
        assertEquals(1, ShadowToast.shownToastCount());
        // toast is not an Android toast: PnMessage's own WebView loads toast.html, and the msg
        // becomes its page data.
        call(page, "{\"method\":\"toast\",\"msg\":\"BYE\"}");
        assertEquals(PAGES + "toast.html", shadowOf(toastPage()).getLastLoadedUrl());
        assertEquals("{\"msg\":\"BYE\"}", toastPage().getPageData());
        // errorPage is only called here, with no check of its outcome.
        call(page, "{\"method\":\"errorPage\",\"refer\":\"https://example.com/a\"}");

        call(page, "{\"method\":\"exit\"}");
        assertEquals(1, ExitShadow.exits);
        // After exit, a close on the last page closes the whole screen.
        call(page, "{\"method\":\"close\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backGoesToThePageWhenItHandlesBackOtherwiseClosesAWebPage() throws Exception {
        PnSDK.showWebContent(game, "https://example.com/faq");
        PnMainActivity screen = open(next());
        ShadowWebView page = web(top(screen));

        // Back first asks the page whether PnSDK.proceeBackNavigation is a function.
        screen.onBackPressed();
        assertEquals("typeof PnSDK.proceeBackNavigation === 'function'", page.getLastEvaluatedJavascript());
        // When the answer is "true", back is handed to that page function and the screen stays
        // open.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        assertEquals("javascript:PnSDK.proceeBackNavigation()", page.getLastEvaluatedJavascript());
        assertFalse(screen.isFinishing());

        // The page answers with backNavigation; a page without proceeBackNavigation goes the same way.
        call(top(screen), "{\"method\":\"backNavigation\"}");
        // The page's backNavigation call closes a screen that shows an outside web page.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIntentLinkToAnAbsentAppWithNoStoreGoesToTheBrowser() {
        PnSDK.showWebContent(game, "https://example.com/faq");
        BaseFragment page = top(open(next()));
        // With checkActivities on, starting an activity that nothing resolves fails just as on a
        // device with neither the app nor a store installed.
        shadowOf(PnApplication.mPnApplication).checkActivities(true);
        Uri link = Uri.parse("intent://x#Intent;package=com.absent.game;scheme=absent;end");
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? link : method.getReturnType() == boolean.class ? (Object) false : null);
        // The client must take over the link (return true) and not leave it to the WebView.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(page.getPnWebview(), request));
    }

    @Test
    public void backOnTheSdksOwnPagesAndOnDisableCloseBtnPagesAsksBeforeExiting() throws Exception {
        // A page carrying disable_close_btn=1 and an SDK asset page both treat back as a request
        // to exit.
        for (String url : new String[]{"https://example.com/play?disable_close_btn=1", PAGES + "userCenter.html"}) {
            ExitShadow.exits = 0;
            PnSDK.showWebContent(game, url);
            PnMainActivity screen = open(next());
            back(screen);
            assertEquals(0, ExitShadow.exits);
            // The first back only shows the EXIT_GAME toast.
            assertEquals("{\"msg\":\"EXIT_GAME\"}", toastPage().getPageData());
            back(screen);
            // The second back exits, and the screen is left open.
            assertEquals(1, ExitShadow.exits);
            assertFalse(screen.isFinishing());
        }
    }

    // ---------------- helpers ----------------

    private static void back(PnMainActivity screen) {
        // Back, then the page answers "false" to the proceeBackNavigation check, so the native
        // back handling runs.
        screen.onBackPressed();
        web(top(screen)).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        idle();
    }

    /** Opens the screen the last call asked for, checks its type and page, and returns the page's data. */
    private JSONObject page(String type, String url) throws Exception {
        // Takes the screen intent started by the last SDK call; this fails if the SDK started
        // nothing.
        Intent intent = next();
        assertEquals(type, intent.getStringExtra("type"));
        BaseFragment page = top(open(intent));
        assertEquals(url, web(page).getLastLoadedUrl());
        String data = page.getPnWebview().getPageData();
        // Returns null when the page has no page data.
        return data == null ? null : new JSONObject(data);
    }

    private static PnMainActivity open(Intent intent) {
        // Builds the screen from the intent and idles the looper so that work it posted, such as
        // loading the first page, is done.
        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static Intent next() {
        // Reads from the application's shadow, so it catches activities started by the host
        // activity and by SDK screens alike.
        return shadowOf(PnApplication.mPnApplication).getNextStartedActivity();
    }

    private static int passportReceivers() {
        int n = 0;
        // Counts only receivers whose filter has the passport action, so other receivers do not
        // change the number.
        for (ShadowApplication.Wrapper w : shadowOf(PnApplication.mPnApplication).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(PnSDK.ACTION_SDK_PASSPORT)) {
                n++;
            }
        }
        return n;
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(PnApplication.mPnApplication).getBroadcastIntents();
        // The most recent broadcast; this throws when none has been sent.
        return sent.get(sent.size() - 1);
    }

    private static BaseFragment top(PnMainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the visible page, assuming every
        // fragment there is a BaseFragment.
        return (BaseFragment) fragments.get(fragments.size() - 1);
    }

    private static ShadowWebView web(BaseFragment page) {
        return shadowOf(page.getPnWebview());
    }

    /** Plays the page's part: a call through the bridge the fragment registered. */
    private static void call(BaseFragment page, String json) {
        ((JsApi) web(page).getJavascriptInterface("PnSDKNative")).Method(json);
        idle();
    }

    private static PnWebView toastPage() throws Exception {
        // PnMessage keeps its toast WebView in a private static field, so it is read by
        // reflection.
        Field field = Class.forName("com.pn.sdk.utils.PnMessage").getDeclaredField("mPnWebView");
        field.setAccessible(true);
        return (PnWebView) field.get(null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those posted by bridge calls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
