package com.pn.sdk.thirdHelper;

import com.pn.sdk.utils.PnSP;

import org.json.JSONArray;

/**
 * Once-only events: remembers, across launches, the names already reported.
 */
public class PnEventHelper {

    private static final String KEY_TRACKED_EVENTS = "trackedEvents";

    private static final PnEventHelper instance = new PnEventHelper();

    public static PnEventHelper getInstance() {
        return instance;
    }

    /**
     * Returns true when the name was tracked before; otherwise records it and returns false.
     */
    public synchronized boolean trackedEvent(String name) {
        JSONArray names;
        try {
            names = new JSONArray(String.valueOf(PnSP.get(KEY_TRACKED_EVENTS, "[]")));
        } catch (Exception e) {
            names = new JSONArray();
        }
        for (int i = 0; i < names.length(); i++) {
            if (name.equals(names.optString(i))) {
                return true;
            }
        }
        names.put(name);
        PnSP.put(KEY_TRACKED_EVENTS, names.toString());
        return false;
    }
}
