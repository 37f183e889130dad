package com.pn.example.wxapi;

/** The app's WeChat Pay callback: WeChat starts {applicationId}.wxapi.WXPayEntryActivity. */
public class WXPayEntryActivity extends com.pn.sdk.wxapi.BaseWXPayEntryActivity {
}
