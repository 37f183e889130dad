/*
 * Extends the Huawei purchase object with the raw purchase JSON it was parsed from and its
 * signature, so both can be handed on unchanged. The constructor throws JSONException when the
 * superclass cannot parse the string.
 */
package com.pn.sdk.huawei;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

/**
 * 华为购买项：InAppPurchaseData加上原始购买数据和签名(用于回传服务器校验)。
 */
public class InAppPurchaseDataMy extends InAppPurchaseData {
    private final String inAppPurchaseData;
    private final String inAppSignature;

    public InAppPurchaseDataMy(String inAppPurchaseData, String inAppSignature) throws JSONException {
        super(inAppPurchaseData);
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppSignature = inAppSignature;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppSignature() {
        return inAppSignature;
    }

    @Override
    public String toString() {
        return "InAppPurchaseDataMy{inAppPurchaseData=" + inAppPurchaseData + "}";
    }
}
