package com.pn.example.wxapi;

/** The app's WeChat sign-in callback: WeChat starts {applicationId}.wxapi.WXEntryActivity. */
public class WXEntryActivity extends com.pn.sdk.wxapi.BaseWXEntryActivity {
}
