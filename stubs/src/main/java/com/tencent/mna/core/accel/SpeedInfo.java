// Stand-in for the accelerator framework: an accelerator's traffic counters.
package com.tencent.mna.core.accel;

public class SpeedInfo {
    public long sendPackets;
    public long recvPackets;
    public long sendBytes;
    public long recvBytes;
    public long proxySendPackets;
    public long proxyRecvPackets;
    public long proxySendBytes;
    public long proxyRecvBytes;
}
