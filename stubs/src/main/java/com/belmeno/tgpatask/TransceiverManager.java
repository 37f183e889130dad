// Stand-in for the host task framework's manager (com.belmeno.tgpatask.TransceiverManager): holds the app context the
// host initialises it with, and keeps the reports its tasks hand it.
package com.belmeno.tgpatask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TransceiverManager {
    private static final TransceiverManager INSTANCE = new TransceiverManager();

    private Context mAppContext;
    /** Reports handed over, each {"event": name} plus its fields. */
    public final List<HashMap<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    public static TransceiverManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mAppContext = context == null ? null : context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void report(String event, HashMap<String, String> fields) {
        HashMap<String, String> report = new HashMap<>(fields);
        report.put("event", event);
        reports.add(report);
    }
}
