// Stand-in for GCloud's activity lifecycle hub (com.gcore.gcloud.plugin.GCloudAppLifecycle): it
// keeps the observers registered by class name and records each lifecycle call it is handed, in
// order (the GCloud plugins that would observe them are not part of this build).
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    public final List<String> observers = new ArrayList<>();
    public final List<String> events = new ArrayList<>();
    public Activity activity;

    public void addObserverByName(String className) {
        if (className != null && !observers.contains(className)) {
            observers.add(className);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        events.add("onCreate");
    }

    public void onStart() { events.add("onStart"); }

    public void onRestart() { events.add("onRestart"); }

    public void onResume() { events.add("onResume"); }

    public void onPause() { events.add("onPause"); }

    public void onStop() { events.add("onStop"); }

    public void onDestroy() {
        events.add("onDestroy");
        activity = null;
    }

    public void onNewIntent(Intent intent) { events.add("onNewIntent"); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        events.add("onActivityResult:" + requestCode + ":" + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        events.add("onRequestPermissionsResult:" + requestCode);
    }
}
