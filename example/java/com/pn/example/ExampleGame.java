/*
 * Runs a game's startup inside a JVM test and prints what the SDK leaves behind. It forces the
 * three providers into existence, launches an Activity whose onCreate starts the SDK, and drains
 * the main looper. It then prints the values saved in PnSP, any Activity the SDK opened, and the
 * work queued for a local notification. Order matters to what is printed: the config line is read
 * right after the providers exist, and the saved values only after the looper has run.
 */
package com.pn.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's part, with Robolectric as the Android host: the host creates the manifest's providers
 * (Robolectric does so when an authority is first resolved): the SDK's, androidx.startup's
 * (WorkManager) and Facebook's. Then the game's Activity starts the SDK and schedules a local
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs on each creation of the activity, so the SDK start happens inside setup()
            // below.
            PnSDK.startWithAppID(this, "1001", "demo-appkey", "gp", "en");
        }
    }

    @Test
    public void startTheSdk() throws Exception {
        for (String authority : new String[]{"com.pn.sdk.pninitprovider", "com.pn.sdk.androidx-startup", "com.pn.sdk.FacebookInitProvider"}) {
            // Acquiring a client for an authority is what makes Robolectric create that provider;
            // the client is closed at once because only the creation is wanted.
            RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(authority).close();
        }
        System.out.println("provider started, config.json read: " + PnApplication.configJSONObject);

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs the tasks posted to the main looper, so the PnSP reads and the started-activity
        // check below see their effects.
        ShadowLooper.idleMainLooper();

        System.out.println("saved: appid=" + PnSP.get("appid", "") + " channel=" + PnSP.get("channel", "")
                + " langid=" + PnSP.get("langid", ""));
        // Removes and returns the next Intent the activity started; it is null when the SDK opened
        // nothing, hence the check.
        Intent opened = shadowOf(game).getNextStartedActivity();
        if (opened != null) {
            System.out.println("SDK opened " + opened.getComponent().getShortClassName() + ": "
                    + opened.getBundleExtra("bundle").getString("url"));
        }

        PnSDK.setNotification("daily", 3600, "Energy full", "Come back and play", null);
        // The lookup uses the same "daily" name passed to setNotification; get() blocks until
        // WorkManager answers the query.
        System.out.println("local notification: " + WorkManager.getInstance(game).getWorkInfosByTag("daily").get());
    }
}
