// Stand-in for HMS IAP's com.huawei.hms.iap.entity.InAppPurchaseData (library not served here):
// reads the purchase JSON the store hands out (productId, orderId, purchaseToken, purchaseState
// 0 = purchased, consumptionState 1 = consumed, subIsvalid, purchaseTime, packageName,
// developerPayload, autoRenewing).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public int getConsumptionState() {
        return json.optInt("consumptionState", 0);
    }

    public boolean isSubValid() {
        return json.optBoolean("subIsvalid", false);
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing", false);
    }
}
