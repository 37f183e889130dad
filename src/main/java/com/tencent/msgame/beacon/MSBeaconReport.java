package com.tencent.msgame.beacon;

import android.content.Context;
import android.util.Log;

import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MSBeaconReport {
    /**
     * Null until setContext is called; InitBeaconReport dereferences it, so calling that first
     * throws NullPointerException.
     */
    private static Context m_AppContext;

    /**
     * set application context
     * set before InitBeaconReport invoke
     * @param appContext application context
     */
    public static void setContext(Context appContext) {
        m_AppContext = appContext;
    }
    
    /**
     * init beacon report
     *
     * @param appKey          app key of the beacon service
     * @param qimei           user multiple identities
     * @param androidId       android id
     * @param uploadHost      upload host address
     */
    public static void InitBeaconReport(String appKey, String qimei, String androidId, String uploadHost) {
        // Passes the application context to the SDK rather than whatever context setContext
        // received.
        Context ctx = m_AppContext.getApplicationContext();

        BeaconConfig config = BeaconConfig.builder()
                .setAndroidID(androidId)
                .setUploadHost(uploadHost)
                .build();
        // The one qimei value is given for both arguments.
        BeaconReport.getInstance().setQimei(qimei, qimei);
        BeaconReport.getInstance().setCollectProcessInfo(false);
        BeaconReport.getInstance().start(ctx, appKey, config);
        BeaconReport.getInstance().setLogAble(true);//print debug log
        // Logged whatever start did; the outcome is not checked.
        Log.i("[Beacon]", "InitBeacon Succ");
    }

    /**
     * report event
     *
     * @param eventName       event's ID
     * @param eventParams     json string,Report key value pair
     * @return EventResult
     */
    public static EventResult Report(String eventName, String eventParams) {
        Map<String, String> params = new HashMap<String, String>();
        // On null or malformed JSON the exception is caught and the event is still reported, with
        // only the keys copied before the failure (possibly none).
        try {
            JSONObject jsonObject = new JSONObject(eventParams);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString coerces non-string values, so {"lvl":3} becomes "3" and nested objects
                // become their JSON text.
                params.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            Log.e("[Beacon]", "Report StringToMap Exception eventName="+ eventName + ",Exception="+ e.toString());
            e.printStackTrace();
        }
        BeaconEvent event = BeaconEvent.builder()
                .withCode(eventName)
                .withParams(params)
                .build();

        EventResult eventResult = BeaconReport.getInstance().report(event);
        Log.i("[Beacon]", "Report EventResult{ eventID:"+ eventResult.eventID + ", errorCode: "+ eventResult.errorCode+", errorMsg: " + eventResult.errMsg + "}");
        return eventResult;
    }

    /**
     * stop report to server
     *
     * @param isFlush       is flush this call before stop report
     */
    public static void stopReport(boolean isFlush) {
        BeaconReport.getInstance().stopReport(isFlush);
    }

    /**
     * resume report to server
     */
    public static void resumeReport() {
        BeaconReport.getInstance().resumeReport();
    }

    /**
     * get SDK version
     * @return String SDK version
     */
    public static String getSDKVersion() {
        return BeaconReport.getInstance().getSDKVersion();
    }

    /**
     * get Oaid
     * @return String oaid
     */
    public static String getOAID() {
        return BeaconReport.getInstance().getOAID();
    }
}
