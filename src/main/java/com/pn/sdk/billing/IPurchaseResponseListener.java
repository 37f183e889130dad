/*
 * Implementations must check the list for null before iterating over it.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 查询购买项列表的结果，可能为null。
 */
public interface IPurchaseResponseListener {
    void onPurchaseResponse(List<Purchase> purchases);
}
