// Stand-in for Tencent Beacon's report result (com.tencent.beacon.event.open.EventResult).
package com.tencent.beacon.event.open;

public class EventResult {
    public static final int SUCCESS = 0;
    public static final int ERROR_NOT_STARTED = 1;
    public static final int ERROR_NO_CODE = 2;

    public long eventID;
    public int errorCode;
    public String errMsg;

    EventResult(long eventID, int errorCode, String errMsg) {
        this.eventID = eventID;
        this.errorCode = errorCode;
        this.errMsg = errMsg;
    }
}
