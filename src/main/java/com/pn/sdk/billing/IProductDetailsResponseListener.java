/*
 * Delivers the SDK's own ProductDetails from this package, not the billing library's class of the
 * same name.
 */
package com.pn.sdk.billing;

import java.util.List;

/**
 * 查询充值项结果(SDK的ProductDetails)。
 */
public interface IProductDetailsResponseListener {
    void onPnProductDetailsResponse(List<ProductDetails> productDetailsList);
}
