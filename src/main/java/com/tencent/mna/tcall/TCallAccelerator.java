/*
 * Drives the native TCall library through TCallJni to accelerate traffic. startSpeed initialises
 * the library, opens a tunnel, stores the returned master and access addresses in a shared
 * AcceleratorConfig, then sets up two routes: one to the target and one to the configured proxy.
 * Every exit from startSpeed stores its mapped result code in that config, and getConfig returns
 * the config after refreshing area info. Traffic counters and sessions from createSession call
 * into the same native library; stop, pause, resume and state queries return 0 without a native
 * call.
 */
package com.tencent.mna.tcall;

import com.tencent.mna.base.config.MnaConfig;
import com.tencent.mna.base.jni.TCallJni;
import com.tencent.mna.base.jni.entity.TCallTunnelRet;
import com.tencent.mna.base.utils.LogUtils2;
import com.tencent.mna.base.utils.NetUtils;
import com.tencent.mna.common.MnaConstants;
import com.tencent.mna.core.accel.AbstractSession;
import com.tencent.mna.core.accel.AccelerateSession;
import com.tencent.mna.core.accel.Accelerator;
import com.tencent.mna.core.accel.SpeedInfo;
import com.tencent.mna.core.accel.config.AcceleratorConfig;
import com.tencent.mna.core.callback.SessionCallback;

/**
 * TCall加速器
 */
public class TCallAccelerator implements Accelerator {
    private TCallTunnelRet tunnelRet = null;
    /**
     * Single result holder: startSpeed writes addresses and resultCode into it, and getConfig
     * hands out this same instance.
     */
    private AcceleratorConfig config = new AcceleratorConfig(2);

    public TCallAccelerator() {
    }

    @Override
    public int startSpeed(String targetIp, final String accId, final int appId) {
        // init TCall first
        int result;
        // A nonzero init result aborts before any tunnel is made; it is still mapped, so -5 is
        // reported as 61005.
        if ((result = TCallJni.init(true)) != 0) {
            return this.recordErrno(result);
        }

        final String secretKey = MnaConstants.secretKey;

        // do tunnel first
        if ((this.tunnelRet = TCallJni.createTunnel(accId, secretKey)) != null) {
            // Logged only when a result came back, whether its tunnelErrno reports success or
            // failure.
            LogUtils2.info(String.format("[N]START_SPEED TCall %s, error:%d, masterIp:%s, proxyIp:%s",
                this.tunnelRet.tunnelErrno == 0 ? "succeeded" : "failed", this.tunnelRet.tunnelErrno, NetUtils.ipToString(this.tunnelRet.masterIp), NetUtils.ipToString(this.tunnelRet.accessIp)));
        }

        if (this.tunnelRet == null) {
            // Getting no tunnel result at all is reported as 70001.
            return this.recordErrno(70001);
        }

        // Addresses are stored before tunnelErrno is checked, so a failed tunnel still leaves them
        // in the config; proxyIp is also taken from the access address.
        this.config.masterIp = NetUtils.ipToString(this.tunnelRet.masterIp);
        this.config.accessIp = NetUtils.ipToString(this.tunnelRet.accessIp);
        this.config.proxyIp = NetUtils.ipToString(this.tunnelRet.accessIp);

        if (this.tunnelRet.tunnelErrno != 0) {
            return this.recordErrno(this.tunnelRet.tunnelErrno);
        }

        final String proxyIp = MnaConfig.getProxyIp();
        final int proxyPort = MnaConfig.getProxyPort();
        final String serverId = MnaConfig.getServerId();

        // The first route uses appId in the slot the second route fills with the proxy port; both
        // use the same account, key and server id, and the first nonzero result stops the
        // sequence.
        result = TCallJni.setupRoute(accId, targetIp, appId, secretKey, serverId);

        if (result != 0) {
            return this.recordErrno(result);
        }

        result = TCallJni.setupRoute(accId, proxyIp, proxyPort, secretKey, serverId);

        if (result != 0) {
            return this.recordErrno(result);
        }

        // Recording 0 overwrites any code left from an earlier failed start.
        return this.recordErrno(0);
    }

    /**
     * 记录加速器结果，并返回
     */
    private int recordErrno(int errno) {
        // Keeps the mapped code so readers of getConfig see the outcome of the last start.
        this.config.resultCode = this.mapErrno(errno);
        return config.resultCode;
    }

    @Override
    public int stopSpeed() {
        return 0;
    }

    @Override
    public int pauseSpeed() {
        return 0;
    }

    @Override
    public int resumeSpeed() {
        return 0;
    }

    @Override
    public SpeedInfo getSpeedInfo() {
        SpeedInfo ret = new SpeedInfo();

        ret.sendPackets = TCallJni.getSendPackets();
        ret.recvPackets = TCallJni.getRecvPackets();
        ret.sendBytes = TCallJni.getSendBytes();
        ret.recvBytes = TCallJni.getRecvBytes();
        ret.proxySendPackets = TCallJni.getProxySendPackets();
        ret.proxyRecvPackets = TCallJni.getProxyRecvPackets();
        ret.proxySendBytes = TCallJni.getProxySendBytes();
        ret.proxyRecvBytes = TCallJni.getProxyRecvBytes();

        // One zero among the eight direct or proxy counters makes the whole result null, so
        // callers get either all counters nonzero or nothing.
        if (ret.sendPackets == 0 || ret.recvPackets == 0 || ret.sendBytes == 0 || ret.recvBytes == 0 ||
            ret.proxySendPackets == 0 || ret.proxyRecvPackets == 0 || ret.proxySendBytes == 0 || ret.proxyRecvBytes == 0)
            return null;

        return ret;
    }

    @Override
    public AccelerateSession createSession(String appVersion, int timeout, int maxRetry, SessionCallback cb) {
        return new TCallSession(appVersion, timeout, maxRetry, cb);
    }

    @Override
    public int getSpeedState() {
        return 0;
    }

    @Override
    public String getAccessIp() {
        return this.tunnelRet == null ? "0.0.0.0" :
            NetUtils.ipToString(this.tunnelRet.accessIp);
    }

    // negative native error codes are moved into the positive range above 61000
    private int mapErrno(int errno) {
        // For example, -5 becomes 61005, while 0 and positive codes pass through unchanged.
        return errno < 0 ? 61000 - errno : errno;
    }

    @Override
    public AcceleratorConfig getConfig() {
        // Area info is fetched on first use and again whenever isSameArea is above 1; values 0 and
        // 1 keep the cached info.
        if (this.config.areaInfo == null || this.config.areaInfo.isSameArea > 1) {
            this.config.areaInfo = TCallJni.getAreaInfo();
        }

        return this.config;
    }

    @Override
    public String getName() {
        return "TCallAccelerator";
    }

    /**
     * Each session operation forwards directly to the same TCallJni calls the accelerator uses.
     */
    private class TCallSession extends AbstractSession {
        public TCallSession(String appVersion, int timeout, int maxRetry, SessionCallback cb) {
            super(appVersion, timeout, maxRetry, cb);
        }

        @Override
        public int connect(int netType, int remoteIp, int remotePort, int nTimeout, int nMaxRtoRetry) {
            return TCallJni.connect(netType, remoteIp, remotePort, nTimeout, nMaxRtoRetry);
        }

        @Override
        public int sendMessage(int messageId, int nTimeout, int nMaxRtoRetry, int reserved, int flag, String msg) {
            return TCallJni.sendMessage(messageId, nTimeout, nMaxRtoRetry, reserved, flag, msg);
        }

        @Override
        public int disconnect(int nTimeout, int nMaxRtoRetry, int flag) {
            // Only the secret key reaches the native call; the timeout, retry and flag arguments
            // are not passed on.
            return TCallJni.disconnect(MnaConstants.secretKey);
        }

        @Override
        public String getResult() {
            return TCallJni.getResult();
        }
    }
}
