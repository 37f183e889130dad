// Stand-in for the Aliyun EMAS push SDK (com.alibaba.sdk.android.push), which no registry here serves.
// Reads a vendor-channel notification click from its own intent format: extras "title", "summary" and "ext"
// (a JSON object). No extras: onNotPushData; "ext" that is not a JSON object: onParseFailed.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null || !intent.hasExtra("title")) {
            onNotPushData(intent);
            return;
        }
        Map<String, String> extMap = new HashMap<>();
        String ext = intent.getStringExtra("ext");
        if (ext != null) {
            try {
                JSONObject object = new JSONObject(ext);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extMap.put(key, object.optString(key));
                }
            } catch (JSONException e) {
                onParseFailed(intent);
                return;
            }
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);

    public void onNotPushData(Intent intent) {
    }

    public void onParseFailed(Intent intent) {
    }
}
