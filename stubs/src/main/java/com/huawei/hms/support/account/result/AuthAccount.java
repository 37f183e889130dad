// Stand-in for HMS Account Kit's com.huawei.hms.support.account.result.AuthAccount (library not
// served here): the signed-in account as the sign-in page answered it.
package com.huawei.hms.support.account.result;

import android.net.Uri;

/**
 * Lacks HMS's access token and given and family names.
 */
public class AuthAccount {
    private final String openId;
    private final String unionId;
    private final String displayName;
    private final String email;
    private final String avatarUri;
    private final String idToken;
    private final String authorizationCode;

    public AuthAccount(String openId, String unionId, String displayName, String email, String avatarUri,
                       String idToken, String authorizationCode) {
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.email = email;
        this.avatarUri = avatarUri;
        this.idToken = idToken;
        this.authorizationCode = authorizationCode;
    }

    // 0 = HUAWEI ID
    public int getAccountFlag() {
        // Fixed here, whereas HMS reports the signed-in account's own flag.
        return 0;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUriString() {
        return avatarUri;
    }

    public Uri getAvatarUri() {
        return avatarUri == null ? null : Uri.parse(avatarUri);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public String toString() {
        return "AuthAccount{openId=" + openId + ", displayName=" + displayName + "}";
    }
}
