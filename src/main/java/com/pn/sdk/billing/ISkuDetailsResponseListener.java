/*
 * Uses the billing library's SkuDetails type; new code takes the SDK's ProductDetails through the
 * listener named in the note.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * 查询充值项结果(SkuDetails)，已过期，请使用IProductDetailsResponseListener。
 */
@Deprecated
public interface ISkuDetailsResponseListener {
    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
}
