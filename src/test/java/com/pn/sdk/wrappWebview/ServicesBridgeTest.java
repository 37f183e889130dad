/*
 * Makes the bridge's service calls as a page would, with JsApi's WebView on a Robolectric activity
 * that is also set as PnApplication.currentActivity. Each test checks the effects on that
 * activity: views added to its content frame, activities started for a result, permission
 * requests, and log output. tearDown switches PnLog.DEBUG back off because the store review test
 * turns it on to read the bridge's answer from the log.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.utils.PnLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


/** The bridge's service calls as a page makes them: the floating widget, settings, notification permission, store review. */
@RunWith(RobolectricTestRunner.class)
public class ServicesBridgeTest {
    private Activity activity;
    private JsApi page;

    @Before
    public void setUp() {
        PnTestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The assertions below inspect this activity, so it is the one published as current before
        // any call is made.
        PnApplication.currentActivity = activity;
        page = new JsApi(new PnWebView(activity), null);
    }

    @After
    public void tearDown() {
        PnLog.DEBUG = false;
    }

    private View widget() {
        // The widget is taken to be the first content child with a click listener; null means none
        // is shown.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.hasOnClickListeners()) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void widgetForVNShowsCollectsAfterThreeSecondsStretchesOnTapAndHides() {
        page.Method("{\"method\":\"openService\",\"name\":\"widgetForVN\",\"extra\":\"{\\\"visible\\\":true,\\\"autoCollect\\\":true}\"}");
        ShadowLooper.idleMainLooper();
        View widget = widget();
        assertNotNull(widget);
        // Right after it is shown, the widget sits at its resting place with no horizontal offset.
        assertEquals(0f, widget.getTranslationX(), 0f);

        // Advancing the main looper by three seconds runs the autoCollect step, which slides the
        // widget left by half its width; a widget 120 px wide ends at translationX -60.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(-widget.getLayoutParams().width / 2f, widget.getTranslationX(), 0f);
        // A tap pulls it back to offset zero.
        widget.performClick();
        assertEquals(0f, widget.getTranslationX(), 0f);

        // visible false takes the widget off the content frame, so no clickable child is left.
        page.Method("{\"method\":\"openService\",\"name\":\"widgetForVN\",\"extra\":\"{\\\"visible\\\":false}\"}");
        ShadowLooper.idleMainLooper();
        assertNull(widget());
    }

    @Test
    public void settingsServiceAndSettingPermissionOpenTheAppDetailsScreenWithCode5() {
        page.Method("{\"method\":\"openService\",\"name\":\"settings\",\"extra\":\"{}\"}");
        page.Method("{\"method\":\"permission\",\"action\":\"SETTING\",\"permission\":\"android.permission.CAMERA\"}");
        ShadowActivity shadow = shadowOf(activity);
        // Both calls started the app-details screen for this package with request code 5, read
        // back in the order they were started.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
            assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
            assertEquals(5, started.requestCode);
        }
    }

    @Test
    public void fcmEnableAsksForTheNotificationPermission() {
        page.Method("{\"method\":\"fcm\",\"enable\":true}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Only the first requested permission name is checked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

    @Test
    public void storeReviewRequestsThePlayReviewFlowAndHandlesItsAnswer() throws Exception {
        // With debug logging on, the review helper's messages reach ShadowLog, which the loop
        // below reads.
        PnLog.DEBUG = true;
        page.Method("{\"method\":\"storereview\"}");
        String answer = null;
        // The review answer arrives asynchronously, so the loop polls up to 100 times, 50 ms apart
        // (about five seconds), idling the main looper each time. It stops at the first message
        // under the helper's tag that starts with the expected prefix.
        for (int i = 0; i < 100 && answer == null; i++) {
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PnSDK StoreReviewHelper")) {
                if (item.msg.startsWith("评分")) {
                    answer = item.msg;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("the review request never answered", answer);
    }
}
