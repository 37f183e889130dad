// Stand-in for HMS Account Kit's com.huawei.hms.support.account.service.AccountAuthService (library
// not served here). The sign-in page cannot run on this host: getSignInIntent names it, and its
// answer comes back through AccountAuthManager.parseAuthResultFromIntent. Silent sign-in succeeds
// only for an account signed in earlier in this process and not signed out since.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.standin.SIGN_IN";
    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("idToken", params.isIdToken())
                .putExtra("authorizationCode", params.isAuthorizationCode());
    }

    public Task<AuthAccount> silentSignIn() {
        AuthAccount account = AccountAuthManager.getSignedInAccount();
        if (account == null) {
            return Task.forException(new ApiException(new Status(2002, "sign in required")));
        }
        return Task.forResult(account);
    }

    public Task<Void> signOut() {
        AccountAuthManager.setSignedInAccount(null);
        return Task.forResult(null);
    }

    public Task<Void> cancelAuthorization() {
        AccountAuthManager.setSignedInAccount(null);
        return Task.forResult(null);
    }
}
