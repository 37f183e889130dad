// Stand-in for the accelerator framework: a session through the accelerator.
package com.tencent.mna.core.accel;

public interface AccelerateSession {
    int connect(int netType, int remoteIp, int remotePort, int timeout, int maxRtoRetry);

    int sendMessage(int messageId, int timeout, int maxRtoRetry, int reserved, int flag, String msg);

    int disconnect(int timeout, int maxRtoRetry, int flag);

    String getResult();
}
