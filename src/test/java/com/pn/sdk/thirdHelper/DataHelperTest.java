/*
 * Starts the CN backends (Ocean Engine's ConvertReportHelper, GDTAction and TapDB) with test
 * config. It checks what each records for bridge events, tracked events, sign-ins and payments.
 * Each test compares those classes' RECORDED lists, which are cleared after setup so only the
 * test's own calls count. Setup waits for the Toutiao start, which finishes off the main thread,
 * before any test runs.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;
import com.qq.gdt.action.GDTAction;
import com.tds.tapdb.sdk.TapDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** A CN build with Ocean Engine (Toutiao), GDT and TapDB configured, started as the SDK starts it. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private Activity activity;
    private JsApi page;

    @Before
    public void setUp() throws Exception {
        PnTestHost.start();
        // These keys in the shared config are what the CN start below reads for each backend.
        PnApplication.configJSONObject.put("region", "cn").put("toutiao_appid", "164320")
                .put("gdt_appid", "1110001").put("gdt_secretkey", "gdt-secret").put("tapdb", "tapdb-client");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PnApplication.currentActivity = activity;
        page = new JsApi(new PnWebView(activity), null);
        // The one-element array lets the lambda set a flag that setup reads afterwards.
        final boolean[] done = {false};
        DataHelper.initThirdForCN(activity, () -> done[0] = true);
        // hasToutiao is private and static, so it is read by reflection, polled up to 100 times at
        // 50 ms.
        Field toutiao = DataHelper.class.getDeclaredField("hasToutiao");
        toutiao.setAccessible(true);
        for (int i = 0; i < 100 && !toutiao.getBoolean(null); i++) {
            Thread.sleep(50);
        }
        // Runs any completion posted to the main thread before done is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(done[0] && toutiao.getBoolean(null));
        // Clearing RECORDED drops whatever the start itself recorded, so each test's lists begin
        // empty.
        ConvertReportHelper.RECORDED.clear();
        GDTAction.RECORDED.clear();
        TapDB.RECORDED.clear();
    }

    @Test
    public void startReadsTheOaidThroughMsaAndFallsBackToTheAndroidIdOnACertificateError() {
        // No oaid_cert is configured, so the MSA SDK refuses and OaidHelper records CERT_ERROR.
        assertEquals("CERT_ERROR", PnSP.get(PnSP.KEY_OAID, ""));
        final boolean[] answered = {false}; // the caller still hears back, without an OAID
        // answered is read on the next line with no waiting, so the callback must run before
        // getDeviceIds returns.
        new OaidHelper(oaid -> answered[0] = true).getDeviceIds(activity);
        assertTrue(answered[0]);
        // With no OAID, the Tap device id falls back to the Android id. When PnUtils has none, the
        // platform setting is read, and if that is empty too the GUID is expected.
        String expected = PnUtils.getAndroidId();
        if (TextUtils.isEmpty(expected)) {
            expected = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        assertEquals(TextUtils.isEmpty(expected) ? PnUtils.getGuid() : expected, PnUtils.getTapdbid());
    }

    @Test
    public void bridgeEventReachesEachBackendOnceUnlessNamedDup() {
        // The same bridge event twice must be recorded once per backend, while the dup_ names
        // below, sent twice, are recorded both times.
        page.Method("{\"method\":\"event\",\"event\":\"tutorial_done\",\"values\":{\"step\":3}}");
        page.Method("{\"method\":\"event\",\"event\":\"tutorial_done\",\"values\":{\"step\":3}}");
        PnSDK.evtTrack(activity, "dup_open_chest");
        PnSDK.evtTrack(activity, "dup_open_chest");

        // Entries show {} even for the bridge event that carried step 3.
        assertEquals(Arrays.asList("tutorial_done {}", "dup_open_chest {}", "dup_open_chest {}"), ConvertReportHelper.RECORDED);
        assertEquals(Arrays.asList("tutorial_done {}", "dup_open_chest {}", "dup_open_chest {}"), GDTAction.RECORDED);
        assertEquals(Arrays.asList("event tutorial_done", "event dup_open_chest", "event dup_open_chest"), TapDB.RECORDED);
    }

    @Test
    public void standardNamesTakeTheMappedPathWhichLeavesOutGdt() {
        // The empty name is included. It reaches all three backends, while the std names reach
        // Ocean Engine and TapDB but not GDT.
        PnSDK.evtTrack(activity, "stdlevel");
        PnSDK.evtTrack(activity, "stdspend_30");
        PnSDK.evtTrack(activity, "");

        assertEquals(Arrays.asList("stdlevel {}", "stdspend_30 {}", " {}"), ConvertReportHelper.RECORDED);
        assertEquals(Collections.singletonList(" {}"), GDTAction.RECORDED);
        assertEquals(Arrays.asList("event stdlevel", "event stdspend_30", "event "), TapDB.RECORDED);
    }

    @Test
    public void signInRegistersOnceWithGdtAndTrackedPaymentsReachTheBackends() throws Exception {
        // Before any sign-in, a tracked payment records nothing with GDT.
        PnSDK.trackTransaction(activity, "gem_60", "GPA.1", 6.5f, "CNY");
        assertTrue(GDTAction.RECORDED.isEmpty());

        String claims = "{\"uid\":\"1001\",\"identifier\":\"acc-1001\",\"tapdbid\":\"tap-1001\",\"provider\":\"wechat\"}";
        // Builds a three-part JWT whose middle part is the claims in URL-safe base64 with no
        // padding or line breaks, the form JWT payloads use. The two outer parts are fixed
        // strings.
        String jwt = "e30." + Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        // a page's sign-in as pn.js makes it: the JWT saved, the session marked, then the Passport notice
        page.Method("{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + jwt + "\",\"persistence\":true}");
        page.Method("{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":true,\"persistence\":false}");
        page.Method("{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
        // Runs the main-thread work the notice posted, after which GDT holds one REGISTER and one
        // LOGIN for the wechat provider.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("REGISTER wechat true", "LOGIN wechat true"), GDTAction.RECORDED);
        // a page that reports the sign-in itself
        page.Method("{\"method\":\"trackSignIn\",\"jwt\":\"" + jwt + "\"}");

        // trackSignIn adds only a LOGIN for GDT, without a second REGISTER, while Ocean Engine and
        // TapDB record the sign-in each time.
        assertEquals(Arrays.asList("REGISTER wechat true", "LOGIN wechat true", "LOGIN wechat true"), GDTAction.RECORDED);
        assertEquals(Arrays.asList("register wechat true", "register wechat true"), ConvertReportHelper.RECORDED);
        assertEquals(Arrays.asList("user tap-1001", "user tap-1001"), TapDB.RECORDED);

        // With the lists cleared, the same payment made after sign-in must now reach GDT and Ocean
        // Engine.
        GDTAction.RECORDED.clear();
        ConvertReportHelper.RECORDED.clear();
        PnSDK.trackTransaction(activity, "gem_60", "GPA.1", 6.5f, "CNY");
        // The 6.5 CNY price shows as 650 for GDT, which is 6.5 times 100, and as 6 for Ocean
        // Engine, the whole part of 6.5.
        assertEquals(Collections.singletonList("PURCHASE  gem_60 gem_60 1 google ¥ 650 true"), GDTAction.RECORDED);
        assertEquals(Collections.singletonList("purchase  gem_60 gem_60 1 google ¥ true 6"), ConvertReportHelper.RECORDED);
    }
}
