// Stand-in for HMS Account Kit's com.huawei.hms.support.account.request.AccountAuthParams (library
// not served here): which tokens a sign-in asks for.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false);

    final boolean idToken;
    final boolean authorizationCode;

    AccountAuthParams(boolean idToken, boolean authorizationCode) {
        this.idToken = idToken;
        this.authorizationCode = authorizationCode;
    }

    public boolean isIdToken() {
        return idToken;
    }

    public boolean isAuthorizationCode() {
        return authorizationCode;
    }
}
