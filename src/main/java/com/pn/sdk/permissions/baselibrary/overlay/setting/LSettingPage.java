/*
 * Opens the system settings screen of this app (its details page, where the user grants or
 * revokes permissions). The result comes back to the source Activity with the request code given
 * to start.
 */
package com.pn.sdk.permissions.baselibrary.overlay.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pn.sdk.permissions.baselibrary.source.ActivitySource;

public class LSettingPage {
    private final ActivitySource mSource;

    public LSettingPage(ActivitySource source) {
        this.mSource = source;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mSource.getContext().getPackageName(), null));
        mSource.startActivityForResult(intent, requestCode);
    }
}
