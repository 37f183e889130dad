/*
 * Checks PnApplication's foreground timer by counting its log messages under the tag PnSDK
 * PnApplication. Starting an activity logs the alive run at once. Two minutes later come the timed
 * task, the antiaddiction.html check and another alive run. Going to the background stops them and
 * hides the log overlay, and coming back starts them again. Counts are running totals over the
 * whole test.
 */
package com.pn.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PnApplicationTimerTest {

    @Before
    public void setUp() throws Exception {
        // Other tests leave activities started; this one begins with the app in the background.
        Field count = PnApplication.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        PnApplication.isForground = false;
        PnLog.DEBUG = false;
        // This property turns the log overlay on; tearDown clears it again.
        ShadowSystemProperties.override("debug.pnlog.output", "1");
        PnTestHost.start();
        PnSP.put(PnSP.KEY_TERMS_AGREE, true);
        PnApplication.configJSONObject.put("region", "cn");
    }

    @After
    public void tearDown() {
        ShadowSystemProperties.override("debug.pnlog.output", "");
        PnLog.DEBUG = false;
    }

    /**
     * Counts exact matches only, over everything logged so far.
     */
    private static int logged(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PnSDK PnApplication")) {
            if (msg.equals(item.msg)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Finds the overlay by its shape: the first child of the content view that is a ViewGroup
     * whose first child is a ViewGroup holding a TextView first; null when none matches.
     */
    private static View overlay(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof ViewGroup
                    && ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0) instanceof TextView) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void foregroundRunsAliveAndTheTwoMinuteChecksBackgroundStopsThemAndTheLogOverlayFollows() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("执行alive.html"));
        View overlay = overlay(game.get());
        assertNotNull("debug.pnlog.output=1 shows the log overlay", overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Two minutes fire the timer once: timed task 1, antiaddiction.html check 1, alive 2.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(1, logged("执行定时任务"));
        assertEquals(1, logged("防沉迷检查antiaddiction.html"));
        assertEquals(2, logged("执行alive.html"));

        game.pause().stop();
        assertEquals(View.GONE, overlay.getVisibility());
        // Six minutes in the background add no timed task, so the timer is stopped.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertEquals(1, logged("执行定时任务"));

        // Back in the foreground, alive runs at once (3) and the two-minute timer restarts (timed
        // task 2).
        game.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(3, logged("执行alive.html"));
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(2, logged("执行定时任务"));
    }
}
