// Stand-in for the accelerator framework: what an accelerator plug-in offers.
package com.tencent.mna.core.accel;

import com.tencent.mna.core.accel.config.AcceleratorConfig;
import com.tencent.mna.core.callback.SessionCallback;

public interface Accelerator {
    int startSpeed(String targetIp, String accId, int appId);

    int stopSpeed();

    int pauseSpeed();

    int resumeSpeed();

    SpeedInfo getSpeedInfo();

    AccelerateSession createSession(String appVersion, int timeout, int maxRetry, SessionCallback cb);

    int getSpeedState();

    String getAccessIp();

    AcceleratorConfig getConfig();

    String getName();
}
