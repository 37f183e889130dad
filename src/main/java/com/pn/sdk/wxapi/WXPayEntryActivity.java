package com.pn.sdk.wxapi;

/** The app's WeChat Pay callback: WeChat starts {applicationId}.wxapi.WXPayEntryActivity. */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
