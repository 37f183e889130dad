package com.pn.sdk.wxapi;

/** The app's WeChat sign-in callback: WeChat starts {applicationId}.wxapi.WXEntryActivity. */
public class WXEntryActivity extends BaseWXEntryActivity {
}
