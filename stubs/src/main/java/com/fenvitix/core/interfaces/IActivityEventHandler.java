// Stand-in for the INTL SDK host's activity-event handler (a class: handlers call super.onDestroy()).
package com.fenvitix.core.interfaces;

import android.content.Intent;

public abstract class IActivityEventHandler {
    public void onDestroy() {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
