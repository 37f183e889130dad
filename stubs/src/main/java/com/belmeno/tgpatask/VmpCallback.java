// Stand-in for the host task framework's callback, which receives a task's results as JSON text.
package com.belmeno.tgpatask;

public interface VmpCallback {
    void notifySystemInfo(String json);
}
