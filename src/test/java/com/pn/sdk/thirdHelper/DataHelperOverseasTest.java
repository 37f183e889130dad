/*
 * Checks that an overseas build with an AppsFlyer dev key sends the SDK's standard event names
 * under AppsFlyer's event names, each tracked event once. What AppsFlyer was asked to send is read
 * from its own log lines. isOutLog is switched on for the test and back off after it, since it is
 * static.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.utils.PnLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** An overseas build with AppsFlyer configured; AppsFlyer's own debug log shows what it was asked to send. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperOverseasTest {

    @After
    public void tearDown() {
        PnLog.isOutLog = false;
    }

    /**
     * Takes the text after "sendTrackingWithEvent: " from each log line whose tag starts with
     * AppsFlyer, giving one event name per send in log order.
     */
    private static List<String> sentToAppsFlyer() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf("sendTrackingWithEvent: ");
            if (item.tag.startsWith("AppsFlyer") && at >= 0) {
                sent.add(item.msg.substring(at + "sendTrackingWithEvent: ".length()));
            }
        }
        return sent;
    }

    @Test
    public void standardNamesReachAppsFlyerUnderItsEventNamesOnceEach() throws Exception {
        PnTestHost.start();
        PnLog.isOutLog = true;
        PnApplication.configJSONObject.put("appflyer", "afDevKey123");
        AppsFlyerLib.getInstance().setHost("", "localhost"); // AppsFlyer's host setting points at this machine
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the third-party SDKs with an empty completion callback, then runs the main-thread
        // work the start queued.
        DataHelper.initThird(game, () -> { });
        ShadowLooper.idleMainLooper();

        // Five calls with stdlevel repeated, while four sends are expected, so the repeat must not
        // reach AppsFlyer.
        PnSDK.evtTrack(game, "stdlevel");
        PnSDK.evtTrack(game, "stdlevel");
        PnSDK.evtTrack(game, "stdrate");
        PnSDK.evtTrack(game, "stdtransaction");
        PnSDK.evtTrack(game, "tutorial_done");
        // AppsFlyer hands each event to its own worker thread.
        for (int i = 0; i < 100 && sentToAppsFlyer().size() < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        List<String> sent = sentToAppsFlyer();
        // Sorting removes any dependence on which worker thread finished first. The three std
        // names arrive under af_ names, and tutorial_done keeps its own.
        Collections.sort(sent);
        assertEquals(Arrays.asList("af_ad_click", "af_add_to_cart", "af_rate", "tutorial_done"), sent);
    }
}
