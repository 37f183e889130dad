// Stand-in for the accelerator framework: its configuration (proxy address and server id), which the framework fills before a plug-in runs.
package com.tencent.mna.base.config;

public class MnaConfig {
    private static String sProxyIp = "";
    private static int sProxyPort;
    private static String sServerId = "";

    public static void init(String proxyIp, int proxyPort, String serverId) {
        sProxyIp = proxyIp;
        sProxyPort = proxyPort;
        sServerId = serverId;
    }

    public static String getProxyIp() {
        return sProxyIp;
    }

    public static int getProxyPort() {
        return sProxyPort;
    }

    public static String getServerId() {
        return sServerId;
    }
}
