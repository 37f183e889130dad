package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

/**
 * Hands a task's report to the task framework, which sends it on.
 */
public class ReportBase {
    public static void report(String event, HashMap<String, String> fields) {
        LogUtil.i(ConfigConsts.LOG_TAG, "report " + event + " " + fields);
        TransceiverManager.getInstance().report(event, fields);
    }
}
