// Stand-in for HMS Account Kit's com.huawei.hms.support.account.request.AccountAuthParamsHelper
// (library not served here).
package com.huawei.hms.support.account.request;

/**
 * Lacks HMS's email, profile and scope setters.
 */
public class AccountAuthParamsHelper {
    private boolean idToken;
    private boolean authorizationCode;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.idToken = params.idToken;
        this.authorizationCode = params.authorizationCode;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idToken, authorizationCode);
    }
}
