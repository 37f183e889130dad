/*
 * One method per payment outcome, plus whether WeChat is installed at all.
 */
package com.pn.sdk.wechat;

/**
 * 微信支付结果回调（WechatHelper.sendPayReq / BaseWXPayEntryActivity）。
 */
public interface IWechatPaymentListener {
    void onPaymentSuccess(String productId);

    void onError();

    void onCancel();

    void onInstalled(boolean isInstalled);
}
