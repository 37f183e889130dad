/*
 * Single-purchase callback; implementations must handle the null case as well as a purchase that
 * was found.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * 查询指定购买项(订阅)的结果，没有时为null。
 */
public interface ISpeificPurchaseListener {
    void onPurchaseResponse(Purchase purchase);
}
