// Stand-in for the TapTap SDK v3 update callback (not served by Maven Central).
package com.taptap.services.update;

public interface TapUpdateCallback {
    void onCancel();
}
