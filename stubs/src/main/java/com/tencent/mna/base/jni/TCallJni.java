// Stand-in for the accelerator's native tunnel library (JNI). The tunnel is a device-level service this host does
// not have, so every answer is worked out from the calls' inputs: a tunnel needs an account id of digits and a key,
// and ends on this device (127.0.0.1); a route needs the tunnel's key and a dotted IPv4 address; a session sends only
// once connected, and what it sends comes back whole, so the counters grow with each message.
package com.tencent.mna.base.jni;

import com.tencent.mna.base.jni.entity.TCallAreaInfo;
import com.tencent.mna.base.jni.entity.TCallTunnelRet;
import com.tencent.mna.base.utils.NetUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TCallJni {
    public static final int ERR_ACCOUNT = -1;
    public static final int ERR_KEY = -2;
    public static final int ERR_NO_TUNNEL = -3;
    public static final int ERR_WRONG_KEY = -4;
    public static final int ERR_ADDRESS = -5;
    public static final int ERR_NOT_CONNECTED = -6;

    private static final int LOCAL_TUNNEL_IP = 0x7f000001;

    private static boolean sInited;
    private static String sKey;
    private static final List<Integer> sRouteIps = new ArrayList<>();
    private static boolean sConnected;
    private static String sResult = "";
    private static long sPackets;
    private static long sBytes;

    public static synchronized int init(boolean debug) {
        sInited = true;
        return 0;
    }

    /** null when there is nothing to make a tunnel for (not initialised, no account id). */
    public static synchronized TCallTunnelRet createTunnel(String accId, String secretKey) {
        if (!sInited || accId == null || accId.isEmpty()) return null;
        TCallTunnelRet ret = new TCallTunnelRet();
        if (!accId.matches("\\d+")) {
            ret.tunnelErrno = ERR_ACCOUNT;
        } else if (secretKey == null || secretKey.isEmpty()) {
            ret.tunnelErrno = ERR_KEY;
        } else {
            sKey = secretKey;
            sRouteIps.clear();
            ret.masterIp = LOCAL_TUNNEL_IP;
            ret.accessIp = LOCAL_TUNNEL_IP;
        }
        return ret;
    }

    public static synchronized int setupRoute(String accId, String ip, int port, String secretKey, String serverId) {
        if (sKey == null) return ERR_NO_TUNNEL;
        if (!sKey.equals(secretKey)) return ERR_WRONG_KEY;
        int address = NetUtils.stringToIp(ip);
        if (address == 0 || port <= 0 || port > 65535) return ERR_ADDRESS;
        sRouteIps.add(address);
        return 0;
    }

    /** isSameArea: 2 before any route, 1 when all routes lie in one /16, else 0. */
    public static synchronized TCallAreaInfo getAreaInfo() {
        TCallAreaInfo info = new TCallAreaInfo();
        if (sRouteIps.isEmpty()) {
            info.isSameArea = 2;
        } else {
            info.isSameArea = 1;
            for (int ip : sRouteIps) {
                if ((ip >>> 16) != (sRouteIps.get(0) >>> 16)) info.isSameArea = 0;
            }
        }
        return info;
    }

    public static synchronized int connect(int netType, int remoteIp, int remotePort, int timeout, int maxRtoRetry) {
        if (sKey == null) return ERR_NO_TUNNEL;
        if (remoteIp == 0 || remotePort <= 0 || remotePort > 65535) return ERR_ADDRESS;
        sConnected = true;
        sResult = "connected " + NetUtils.ipToString(remoteIp) + ":" + remotePort;
        return 0;
    }

    public static synchronized int sendMessage(int messageId, int timeout, int maxRtoRetry, int reserved, int flag, String msg) {
        if (!sConnected) return ERR_NOT_CONNECTED;
        sPackets++;
        sBytes += msg.getBytes(StandardCharsets.UTF_8).length;
        sResult = msg;
        return 0;
    }

    public static synchronized int disconnect(String secretKey) {
        if (!sConnected) return ERR_NOT_CONNECTED;
        if (!secretKey.equals(sKey)) return ERR_WRONG_KEY;
        sConnected = false;
        sResult = "disconnected";
        return 0;
    }

    public static synchronized String getResult() {
        return sResult;
    }

    // Sent and received traffic are the same (it comes back whole), and all of it goes through the proxy.
    public static synchronized long getSendPackets() { return sPackets; }

    public static synchronized long getRecvPackets() { return sPackets; }

    public static synchronized long getSendBytes() { return sBytes; }

    public static synchronized long getRecvBytes() { return sBytes; }

    public static synchronized long getProxySendPackets() { return sPackets; }

    public static synchronized long getProxyRecvPackets() { return sPackets; }

    public static synchronized long getProxySendBytes() { return sBytes; }

    public static synchronized long getProxyRecvBytes() { return sBytes; }
}
