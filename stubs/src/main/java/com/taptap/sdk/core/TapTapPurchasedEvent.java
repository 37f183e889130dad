// Stand-in for the TapTap SDK v4 purchase event (not served by Maven Central).
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapPurchasedEvent {
    final String productName;
    final String currency;
    final double amount;
    final String orderId;
    final String userId;
    final JSONObject properties;

    public TapTapPurchasedEvent(String productName, String currency, double amount, String orderId,
                                String userId, JSONObject properties) {
        this.productName = productName;
        this.currency = currency;
        this.amount = amount;
        this.orderId = orderId;
        this.userId = userId;
        this.properties = properties;
    }
}
