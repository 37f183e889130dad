/*
 * Holds the data of one payment request in public fields: product ID, order ID, nonce and the
 * listener for either the WeChat or the Alipay flow.
 */
package com.pn.sdk.bean;

import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.wechat.IWechatPaymentListener;

public class PnProduct {
    public String mProductID;
    public String mOrderId;
    public int mAmount;
    public String mNonce;
    public IAliPaymentListener mAliListener;
    public IWechatPaymentListener mWeixinListener;

    public PnProduct(String productId, String orderId, int amount, String nonce, IWechatPaymentListener listener) {
        mProductID = productId;
        mOrderId = orderId;
        mAmount = amount;
        mNonce = nonce;
        mWeixinListener = listener;
    }

    /**
     * With this constructor, mAmount stays 0 and mWeixinListener stays null.
     */
    public PnProduct(String productId, String orderId, String nonce, IAliPaymentListener listener) {
        mProductID = productId;
        mOrderId = orderId;
        mNonce = nonce;
        mAliListener = listener;
    }
}
