/*
 * Opens the camera QR-code scanner for the host activity and answers the PnScanQRListener once
 * with the scanned text, or with an empty string when the scan is cancelled. An activity with a
 * result registry gets the result through it; any other activity gets it through the
 * onActivityResult that the game forwards to PnSDK.onActivityResult.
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
    private static final int REQUEST_CODE = 20021;
    /** the listener of a scan started with startActivityForResult, until its result is forwarded */
    private static PnSDK.PnScanQRListener pendingListener;

    public static void openScanQRCode(Activity activity, final PnSDK.PnScanQRListener listener) {
        if (!(activity instanceof ComponentActivity)) {
            pendingListener = listener;
            activity.startActivityForResult(new Intent(activity, CameraScanActivity.class), REQUEST_CODE);
            return;
        }
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(RESULT_KEY,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    complete(listener, result.getResultCode(), result.getData());
                });
        launcher[0].launch(new Intent(activity, CameraScanActivity.class));
    }

    /** A result forwarded by PnSDK.onActivityResult; only the scanner's request is taken. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        PnSDK.PnScanQRListener listener = pendingListener;
        pendingListener = null;
        complete(listener, resultCode, data);
    }

    private static void complete(PnSDK.PnScanQRListener listener, int resultCode, Intent data) {
        String text = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringExtra(CameraScanActivity.SCAN_RESULT) : null;
        PnLog.d(TAG, "扫码结果: " + text);
        listener.onScanComplete(text == null ? "" : text);
    }
}
