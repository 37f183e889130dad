/*
 * Holds the log tag that the transceiver tool's reporting code passes to LogUtil.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public class ConfigConsts {
    public static final String LOG_TAG = "Transceiver";
}
