/*
 * Tests local notifications scheduled through PnSDK.setNotification and through the page bridge.
 * Each notification id becomes a WorkManager tag, so work(tag) finds its work. A due job posts on
 * channel pnPush with the given title and body. A target Date or bridge datetime becomes the
 * initial delay, and a time already past schedules nothing. deleteNotifications cancels the listed
 * ids, or every notification when passed null.
 */
package com.pn.sdk.workManagerPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkManagerHelperTest {
    private Application app;

    @Before
    public void setUp() {
        PnTestHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    private List<WorkInfo> work(String tag) throws Exception {
        // get() blocks until WorkManager's query future completes.
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
    }

    private List<Notification> posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void dueNotificationIsPostedOnPnPushWithTitleAndBody() throws Exception {
        // The int argument is the delay, so 1 makes the job due within about a second.
        PnSDK.setNotification("daily", 1, "Energy full", "Come back and play", null);

        List<WorkInfo> infos = work("daily");
        assertEquals(1, infos.size());
        // The work is queued but nothing is posted yet.
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        assertTrue(posted().isEmpty());

        // WorkManager's own scheduler runs the work once its second has passed
        for (int i = 0; i < 100 && posted().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        Notification n = posted().get(0);
        assertEquals("pnPush", n.getChannelId());
        assertEquals("Energy full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The work turns SUCCEEDED only after the worker returns, which can trail the
        // notification, so the state is polled as well.
        for (int i = 0; i < 100 && work("daily").get(0).getState() != WorkInfo.State.SUCCEEDED; i++) {
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work("daily").get(0).getState());
    }

    @Test
    public void targetTimeBecomesTheDelayAndPastTimesAreDropped() throws Exception {
        long now = System.currentTimeMillis();
        // One hour ahead must give a delay just under 3,600,000 ms. The 3,590,000 lower bound
        // allows up to 10 s between taking now and scheduling.
        PnSDK.setNotification("later", new Date(now + 3_600_000L), "t", "b", null);
        // One second in the past, so no work is queued for the tag past.
        PnSDK.setNotification("past", new Date(now - 1_000L), "t", "b", null);

        List<WorkInfo> later = work("later");
        assertEquals(1, later.size());
        long delay = later.get(0).getInitialDelayMillis();
        assertTrue("delay " + delay, delay > 3_590_000L && delay <= 3_600_000L);
        assertTrue(work("past").isEmpty());
    }

    @Test
    public void bridgeSchedulesByDatetimeAndDeleteCancelsByIdOrAll() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The datetime is two hours ahead in the default zone, formatted to whole seconds.
        // Truncation can shorten the delay by under a second, well inside the 100,000 ms margin.
        String in2h = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 7_200_000L));
        // The bridge page is built on this activity, which is also made the SDK's current
        // activity.
        PnApplication.currentActivity = activity;
        JsApi page = new JsApi(new PnWebView(activity), null);
        page.Method("{\"method\":\"setNotification\",\"notification_id\":\"a\",\"datetime\":\"" + in2h + "\",\"title\":\"T\",\"body\":\"B\"}");
        // A 60 s delay keeps b and c queued while the deletions run.
        PnSDK.setNotification("b", 60, "t", "b", null);
        PnSDK.setNotification("c", 60, "t", "b", null);
        assertEquals(1, work("a").size());
        long delay = work("a").get(0).getInitialDelayMillis();
        assertTrue("delay " + delay, delay > 7_100_000L && delay <= 7_200_000L);

        // notification_ids is a JSON array sent as a string. Only a is cancelled, and b stays
        // queued.
        page.Method("{\"method\":\"deleteNotifications\",\"notification_ids\":\"[\\\"a\\\"]\"}");
        assertEquals(WorkInfo.State.CANCELLED, work("a").get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, work("b").get(0).getState());

        // Passing null cancels every remaining notification, here both b and c.
        PnSDK.deleteNotifications(null);
        assertEquals(WorkInfo.State.CANCELLED, work("b").get(0).getState());
        assertEquals(WorkInfo.State.CANCELLED, work("c").get(0).getState());
    }
}
