/* Stand-in for the Ocean Engine (Bytedance) conversion SDK's configuration: holds the log switch. */
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    private boolean enableLog;

    public BDConvertConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }
}
