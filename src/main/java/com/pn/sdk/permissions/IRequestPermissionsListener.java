package com.pn.sdk.permissions;

/**
 * Result of a runtime permission request made through PnSDK.requestPermissions.
 */
public interface IRequestPermissionsListener {
    void onSuccess();

    void onFailed();
}
