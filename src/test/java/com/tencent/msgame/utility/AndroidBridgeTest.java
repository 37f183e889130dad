/*
 * Checks AndroidBridge's static helpers under Robolectric. The device name should equal
 * Build.MODEL and the CPU name should be non-empty. An asset read should return its bytes, a
 * missing one an empty array, and existence should be checked among the app's assets.
 */
package com.tencent.msgame.utility;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeTest {
    @Test
    public void deviceFiguresAndAssets() {
        // The activity is only built, not set up; the asset calls need just its context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(Build.MODEL, AndroidBridge.GetDeviceName());
        assertFalse(AndroidBridge.GetCPUName().isEmpty()); // the host's /proc/cpuinfo "Hardware", else "Unknown"
        String config = new String(AndroidBridge.ReadFileBytes(activity, "GameConfig.ini"), StandardCharsets.UTF_8);
        assertTrue(config.contains("LOG_FILE="));
        // A missing asset is expected to give an empty array, not null or an exception.
        assertEquals(0, AndroidBridge.ReadFileBytes(activity, "none.ini").length);
        assertTrue(AndroidBridge.IsFileExists(activity, "Videos/Video_Splash.mp4"));
        assertFalse(AndroidBridge.IsFileExists(activity, "Videos/none.mp4"));
    }
}
