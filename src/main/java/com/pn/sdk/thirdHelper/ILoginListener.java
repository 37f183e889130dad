package com.pn.sdk.thirdHelper;

/**
 * Result of a third-party sign-in; msg, when not empty, is shown to the user.
 */
public interface ILoginListener {
    void onLoginResult(boolean success, String openId, String idToken, String email, String msg);
}
