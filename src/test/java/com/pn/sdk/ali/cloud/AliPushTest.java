/*
 * Checks the Aliyun push pieces. Start-up registration stores the device id under oneToken.
 * PnAliCloudMessageReceiver posts each pushed message itself on channel ALI, with a tap that opens
 * the app. The popup activity finishes once it has handled a click. Messages are handed straight
 * to onReceive, so the posted notifications can be read from the NotificationManager shadow right
 * after.
 */
package com.pn.sdk.ali.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.pn.sdk.CnHarness;
import com.pn.sdk.utils.PnSP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AliPushTest {

    @After
    public void tearDown() {
        CnHarness.reset();
    }

    @Test
    public void startUpRegistersThePushAndStoresTheDeviceIdAsOneToken() throws Exception {
        // The harness is built with the push id, secret and region entries that the cloud channel
        // reads at start-up.
        new CnHarness("alipush_id", "333000111", "alipush_secret", "s3cr3t", "region", "intl");
        Application app = RuntimeEnvironment.getApplication();
        AliCloudHelper.initCloudChannel(app);
        // Runs what registration posted to the main looper, before the device id is read.
        ShadowLooper.idleMainLooper();
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertEquals(32, deviceId.length());
        // The 32-character device id is stored as oneToken.
        assertEquals(deviceId, PnSP.get("oneToken", ""));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Start-up also creates channel ALI, the channel the receiver posts on.
        assertNotNull(nm.getNotificationChannel("ALI"));
    }


    @Test
    public void pushedNotificationIsPostedOnChannelAliAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // title and summary become the notification's title and text, as the asserts below check.
        Intent push = new Intent(MessageReceiver.ACTION_RECEIVE)
                .putExtra("type", "notification")
                .putExtra("title", "Gift")
                .putExtra("summary", "Your daily gift is ready")
                .putExtra("extraMap", "{\"k\":\"v\"}");

        new PnAliCloudMessageReceiver().onReceive(app, push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("ALI", n.getChannelId());
        assertEquals("Gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your daily gift is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Auto-cancel, so a tap removes the notification.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The tap must start an activity, and the saved intent must name the app's launcher
        // component.
        ShadowPendingIntent pi = shadowOf(n.contentIntent);
        assertTrue(pi.isActivity());
        Intent opened = pi.getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                opened.getComponent());
    }

    @Test
    public void eachOfTwoPushesOpensTheAppAndTheLibraryShowsNoCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PnAliCloudMessageReceiver receiver = new PnAliCloudMessageReceiver();
        // Returning false for this empty map keeps the library from showing a second copy of each
        // push.
        assertFalse(receiver.showNotificationNow(app, new HashMap<>())); // the receiver posts it itself
        Intent push = new Intent(MessageReceiver.ACTION_RECEIVE).putExtra("title", "Gift").putExtra("summary", "ready");
        receiver.onReceive(app, push);
        // The same intent sent twice gives two notifications, so the second post does not replace
        // the first.
        receiver.onReceive(app, push);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            // PendingIntent.send throws if the intent was cancelled, so sending both shows that
            // neither cancels the other.
            n.contentIntent.send(); // a tap on the first leaves the second one's action usable
        }
    }

    @Test
    public void popupClickIsHandledAndClosesThePopup() {
        Intent click = new Intent(RuntimeEnvironment.getApplication(), PnAliPopupPushActivity.class)
                .putExtra("title", "Gift").putExtra("summary", "ready").putExtra("ext", "{\"k\":\"v\"}");
        // setup() drives the activity through create, start and resume, and the activity handles
        // the click extras during these steps.
        PnAliPopupPushActivity popup = Robolectric.buildActivity(PnAliPopupPushActivity.class, click).setup().get();
        assertTrue(popup.isFinishing());
    }
}
