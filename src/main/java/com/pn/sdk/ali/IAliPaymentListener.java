/*
 * Declares two outcomes only, success or cancel, and no separate failure callback.
 */
package com.pn.sdk.ali;

/**
 * 支付宝支付结果回调（AliPayHelper）。
 */
public interface IAliPaymentListener {
    void onPaymentSuccess();

    void onCancel();
}
