/*
 * Common superclass for the SDK's own screens; its onCreate adds nothing to what AppCompatActivity
 * does.
 */
package com.pn.sdk.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * SDK页面Activity的基类（PnMainActivity、微信回调Activity）。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
