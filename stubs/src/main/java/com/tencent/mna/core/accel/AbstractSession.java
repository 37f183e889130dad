// Stand-in for the accelerator framework: the base of a plug-in's session, holding what it was created with.
package com.tencent.mna.core.accel;

import com.tencent.mna.core.callback.SessionCallback;

public abstract class AbstractSession implements AccelerateSession {
    protected final String appVersion;
    protected final int timeout;
    protected final int maxRetry;
    protected final SessionCallback callback;

    public AbstractSession(String appVersion, int timeout, int maxRetry, SessionCallback cb) {
        this.appVersion = appVersion;
        this.timeout = timeout;
        this.maxRetry = maxRetry;
        this.callback = cb;
    }
}
