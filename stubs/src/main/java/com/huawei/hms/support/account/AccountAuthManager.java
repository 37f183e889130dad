// Stand-in for HMS Account Kit's com.huawei.hms.support.account.AccountAuthManager (library not
// served here). The sign-in page's answer is read from its result Intent: the extras "openId",
// "unionId", "displayName", "email", "avatarUri", "idToken" and "authorizationCode" (an answer
// without "openId", or no Intent, is a cancelled sign-in, status 2012).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {
    private static AuthAccount signedIn;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("openId") == null) {
            return Task.forException(new ApiException(new Status(2012, "sign in cancelled")));
        }
        AuthAccount account = new AuthAccount(data.getStringExtra("openId"), data.getStringExtra("unionId"),
                data.getStringExtra("displayName"), data.getStringExtra("email"), data.getStringExtra("avatarUri"),
                data.getStringExtra("idToken"), data.getStringExtra("authorizationCode"));
        setSignedInAccount(account);
        return Task.forResult(account);
    }

    public static synchronized AuthAccount getSignedInAccount() {
        return signedIn;
    }

    public static synchronized void setSignedInAccount(AuthAccount account) {
        signedIn = account;
    }
}
