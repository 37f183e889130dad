package com.pn.sdk.thirdHelper;

/**
 * Result of a share: msg is null on success, otherwise "cancel" or "error".
 */
public interface IFeedListener {
    void onError(String msg);
}
