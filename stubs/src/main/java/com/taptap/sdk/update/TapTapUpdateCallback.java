// Stand-in for the TapTap SDK v4 update callback (not served by Maven Central).
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
