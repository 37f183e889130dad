// Stand-in for Tencent Beacon's reporter (com.tencent.beacon.event.open.BeaconReport). Nothing is
// uploaded from this build: an accepted event gets the next event id and waits in the upload queue;
// while reporting is on, the queue is handed to the "sent" list at once, and stopReport holds it
// (flushing first when asked) until resumeReport.
package com.tencent.beacon.event.open;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();

    private Context context;
    private String appKey;
    private BeaconConfig config;
    private String qimei;
    private String qimei36;
    private boolean collectProcessInfo = true;
    private boolean logAble;
    private boolean stopped;
    private long lastEventId;
    private final List<BeaconEvent> queued = new ArrayList<>();
    private final List<BeaconEvent> sent = new ArrayList<>();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, String appKey, BeaconConfig config) {
        this.context = context;
        this.appKey = appKey;
        this.config = config;
    }

    public void setQimei(String qimei, String qimei36) {
        this.qimei = qimei;
        this.qimei36 = qimei36;
    }

    public void setCollectProcessInfo(boolean collect) {
        collectProcessInfo = collect;
    }

    public void setLogAble(boolean logAble) {
        this.logAble = logAble;
    }

    public synchronized EventResult report(BeaconEvent event) {
        if (context == null || appKey == null) {
            return new EventResult(-1, EventResult.ERROR_NOT_STARTED, "beacon not started");
        }
        if (event == null || event.getCode() == null || event.getCode().isEmpty()) {
            return new EventResult(-1, EventResult.ERROR_NO_CODE, "event code is empty");
        }
        queued.add(event);
        if (!stopped) {
            flush();
        }
        return new EventResult(++lastEventId, EventResult.SUCCESS, "");
    }

    public synchronized void stopReport(boolean isFlush) {
        if (isFlush) {
            flush();
        }
        stopped = true;
    }

    public synchronized void resumeReport() {
        stopped = false;
        flush();
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    /** No OAID provider on this host. */
    public String getOAID() {
        return "";
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    public synchronized List<BeaconEvent> getQueuedEvents() {
        return new ArrayList<>(queued);
    }

    public synchronized List<BeaconEvent> getSentEvents() {
        return new ArrayList<>(sent);
    }

    private void flush() {
        sent.addAll(queued);
        queued.clear();
    }
}
