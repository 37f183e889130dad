/*
 * Subclass of the push library's AndroidPopupActivity. Each callback it handles logs what it
 * received and then calls finish, so the activity closes after a notification is opened, when the
 * intent carries no push data, or when parsing fails.
 */
package com.pn.sdk.ali.cloud;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.pn.sdk.utils.PnLog;

import java.util.Map;

public class PnAliPopupPushActivity extends AndroidPopupActivity {

    private static final String TAG = "PnSDK PnAliPopupPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnLog.d(TAG, "onCreate: " + savedInstanceState);

    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        // Nothing here opens another screen; after logging, the activity simply closes.
        PnLog.d(TAG, "onSysNoticeOpened: title=" + title + ", summary=" + summary + ", extMap=" + extMap);
        
        // 处理完成后结束Activity
        finish();
    }
    
    @Override
    public void onNotPushData(Intent intent) {
        super.onNotPushData(intent);
        PnLog.d(TAG, "onNotPushData");
        finish();
    }
    
    @Override
    public void onParseFailed(Intent intent) {
        super.onParseFailed(intent);
        PnLog.d(TAG, "onParseFailed");
        finish();
    }
}
