// Stand-in for the Xiaomi GetApps install-referrer library (com.miui.referrer, not served): the referrer that a
// connected GetApps store reports.
package com.miui.referrer.api;

/**
 * Holds the six values as given; in this stub nothing builds one, since
 * GetAppsReferrerClient.getInstallReferrer only throws or returns null.
 */
public class GetAppsReferrerDetails {
    private final String installReferrer;
    private final String installVersion;
    private final long clickSeconds;
    private final long clickServerSeconds;
    private final long installSeconds;
    private final long installServerSeconds;

    GetAppsReferrerDetails(String installReferrer, String installVersion, long clickSeconds,
                           long clickServerSeconds, long installSeconds, long installServerSeconds) {
        this.installReferrer = installReferrer;
        this.installVersion = installVersion;
        this.clickSeconds = clickSeconds;
        this.clickServerSeconds = clickServerSeconds;
        this.installSeconds = installSeconds;
        this.installServerSeconds = installServerSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return clickServerSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installServerSeconds;
    }
}
