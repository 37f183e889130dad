/*
 * Opens the camera QR-code scanner for the host activity and answers the PnScanQRListener once
 * with the scanned text, or with an empty string when the scan is cancelled or the activity cannot
 * receive a result. The result comes back through the activity's result registry, so the host
 * needs no onActivityResult forwarding for it.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pn.sdk.PnSDK;
import com.pn.sdk.utils.PnLog;

import qrscanner.CameraScanActivity;

public class ScanQRCodeHelper {
    private static final String TAG = "PnSDK ScanQRCodeHelper";
    private static final String RESULT_KEY = "pn_scan_qrcode";

    public static void openScanQRCode(Activity activity, final PnSDK.PnScanQRListener listener) {
        if (!(activity instanceof ComponentActivity)) {
            PnLog.e(TAG, "openScanQRCode: activity cannot receive the scan result");
            listener.onScanComplete("");
            return;
        }
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(RESULT_KEY,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    Intent data = result.getData();
                    String text = result.getResultCode() == Activity.RESULT_OK && data != null
                            ? data.getStringExtra(CameraScanActivity.SCAN_RESULT) : null;
                    PnLog.d(TAG, "扫码结果: " + text);
                    listener.onScanComplete(text == null ? "" : text);
                });
        launcher[0].launch(new Intent(activity, CameraScanActivity.class));
    }
}
