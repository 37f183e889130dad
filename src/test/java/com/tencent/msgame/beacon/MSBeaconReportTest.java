/*
 * Drives MSBeaconReport's static API and reads back the sent and queued events that BeaconReport
 * holds. The test sets the context, initialises, then reports. The stop/resume pair shows that an
 * event reported while stopped waits in the queue rather than being sent, until resume releases
 * it.
 */
package com.tencent.msgame.beacon;

import static org.junit.Assert.*;

import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSBeaconReportTest {
    /**
     * Newest sent event; List.get throws IndexOutOfBoundsException when nothing has been sent.
     */
    private static BeaconEvent lastSent() {
        List<BeaconEvent> sent = BeaconReport.getInstance().getSentEvents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void reportsEventsAndHoldsThemWhileStopped() {
        MSBeaconReport.setContext(RuntimeEnvironment.getApplication());
        MSBeaconReport.InitBeaconReport("app-key", "qimei", "android-id", "https://upload.invalid");
        EventResult result = MSBeaconReport.Report("login", "{\"lvl\":3,\"name\":\"a\"}");
        assertEquals(EventResult.SUCCESS, result.errorCode);
        assertEquals("login", lastSent().getCode());
        // The JSON number 3 is expected to come through as the string "3" in the event's
        // parameters.
        assertEquals("3", lastSent().getParams().get("lvl"));

        MSBeaconReport.stopReport(false);
        MSBeaconReport.Report("pause", "{}");
        // Still "login": the event reported while stopped must not reach the sent list, and must
        // instead be the one queued event.
        assertEquals("login", lastSent().getCode());
        assertEquals(1, BeaconReport.getInstance().getQueuedEvents().size());
        MSBeaconReport.resumeReport();
        assertEquals("pause", lastSent().getCode());

        // Parameters that are not JSON are dropped, and the event still goes out.
        assertEquals(EventResult.SUCCESS, MSBeaconReport.Report("bad", "not json").errorCode);
        assertTrue(lastSent().getParams().isEmpty());
    }
}
