package com.fenvitix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Target of the PendingIntent SystemFriend hands the share sheet: the system fills in the
 * component the user chose, which is reported to observer 201 as the result's message.
 */
public class SystemShareBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (component == null) {
            INTLLog.w("system share: no chosen component");
            return;
        }
        INTLLog.i("system share chosen component : " + component.flattenToString());
        IT.onPluginRetCallback(201, new INTLResult(0, 0, component.flattenToString()), "");
    }
}
