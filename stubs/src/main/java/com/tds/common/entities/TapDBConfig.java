// Stand-in for the TapTap SDK v3 analytics config (not served by Maven Central).
package com.tds.common.entities;

public class TapDBConfig {
    String channel;

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
