package com.pn.sdk.utils;

/**
 * Receives the device id that PnUtils.initDeviceId obtains; it is always called, with an empty id
 * when none could be had.
 */
public interface IDeviceIdListener {
    void onDeviceId(String id);
}
