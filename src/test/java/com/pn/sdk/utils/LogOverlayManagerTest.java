/*
 * Tests the debug log overlay that LogOverlayManager adds as the last child of the activity's
 * content view. Lines logged through PnLog.d_out show up once each, in order, after the main
 * looper runs. A long press followed by a move shifts the overlay's margins by the finger's
 * travel. PnLog.DEBUG is switched on inside each test and reset in tearDown.
 */
package com.pn.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogOverlayManagerTest {

    @After
    public void tearDown() {
        PnLog.DEBUG = false;
    }

    @Test
    public void overlayShowsEachLoggedLineOnce() {
        PnLog.DEBUG = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogOverlayManager.openLogOverlay(activity);

        PnLog.d_out("test", "first line");
        PnLog.d_out("test", "second line");
        ShadowLooper.idleMainLooper();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the last child of content: a scroll container whose first child holds the
        // log TextView.
        ViewGroup scroll = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        TextView logs = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        String text = logs.getText().toString();
        // endsWith checks the order of the two lines. Equal first and last positions of second
        // line check it was not added twice.
        assertTrue(text, text.endsWith("\nfirst line\nsecond line"));
        assertEquals(text, text.indexOf("second line"), text.lastIndexOf("second line"));
    }

    @Test
    public void aLongPressThenADragMovesTheOverlayAsFarAsTheFinger() {
        PnLog.DEBUG = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogOverlayManager.openLogOverlay(activity);
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View scroll = content.getChildAt(content.getChildCount() - 1);

        long down = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the looper clock a full second with the finger down, so the long press
        // registers before the move.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 15, 20, 0));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scroll.getLayoutParams();
        // The finger moves from (10,10) to (15,20), 5 right and 10 down, and the margins must
        // equal those deltas.
        assertEquals(5, params.leftMargin);
        assertEquals(10, params.topMargin);
    }
}
