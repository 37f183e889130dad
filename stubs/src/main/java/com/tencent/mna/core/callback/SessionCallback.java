// Stand-in for the accelerator framework: the type of a session's callback.
package com.tencent.mna.core.callback;

public interface SessionCallback {
}
