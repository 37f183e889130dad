/*
 * The Activity that a permission screen is opened from: gives its context and starts screens
 * whose result comes back to that Activity's onActivityResult.
 */
package com.pn.sdk.permissions.baselibrary.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivitySource {
    private final Activity mActivity;

    public ActivitySource(Activity activity) {
        this.mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }
}
