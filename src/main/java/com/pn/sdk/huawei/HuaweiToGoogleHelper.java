/*
 * Maps Huawei IAP results to the Google-shaped objects the SDK hands on: ProductInfo to Play's
 * SkuDetails (deprecated queries) or to the SDK's own ProductDetails, and a paid InAppPurchaseData
 * to Play's Purchase (subscription queries). Price type 2 is a subscription ("subs"), the others
 * are one-time products ("inapp"). An item that cannot be mapped is logged and left out (lists) or
 * answered with null (purchases).
 */
package com.pn.sdk.huawei;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.billing.ProductDetailsHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiToGoogleHelper {
    private static final String TAG = "PnSDK HuaweiToGoogleHelper";

    /**
     * Shared by both list converters, so a product gets the same type string in each.
     */
    private static String productType(ProductInfo productInfo) {
        return productInfo.getPriceType() == IapClient.PriceType.IN_APP_SUBSCRIPTION ? "subs" : "inapp";
    }

    /**
     * Each ProductInfo is written into a JSON object and parsed by SkuDetails(String); a null list
     * gives an empty list, never null.
     */
    public static List<SkuDetails> convertProductInfoListToSkuDetailsList(List<ProductInfo> productInfoList) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (productInfoList == null) {
            return skuDetailsList;
        }
        for (ProductInfo productInfo : productInfoList) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("productId", productInfo.getProductId());
                obj.put("type", productType(productInfo));
                obj.put("title", productInfo.getProductName());
                obj.put("description", productInfo.getProductDesc());
                obj.put("price", productInfo.getPrice());
                obj.put("price_amount_micros", productInfo.getMicrosPrice());
                obj.put("price_currency_code", productInfo.getCurrency());
                // The token and the subscription period are set to empty strings, not taken from
                // the product.
                obj.put("skuDetailsToken", "");
                obj.put("subscriptionPeriod", "");
                // The SkuDetails constructor parses the JSON and can throw JSONException, which
                // the catch below handles.
                skuDetailsList.add(new SkuDetails(obj.toString()));
            } catch (JSONException e) {
                // A product that fails is skipped; the others are kept in their input order.
                PnLog.e(TAG, "convertProductInfoListToSkuDetailsList failed: " + productInfo.getProductId());
                e.printStackTrace();
            }
        }
        return skuDetailsList;
    }

    /**
     * Builds the SDK's own ProductDetails JSON; a null list gives an empty list.
     */
    public static List<ProductDetails> convertProductInfoListToPnProductDetailsList(List<ProductInfo> productInfoList) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        if (productInfoList == null) {
            return productDetailsList;
        }
        for (ProductInfo productInfo : productInfoList) {
            try {
                long priceAmountMicros = productInfo.getMicrosPrice();
                String priceCurrencyCode = productInfo.getCurrency();
                JSONObject obj = new JSONObject();
                obj.put("productId", productInfo.getProductId());
                obj.put("type", productType(productInfo));
                // displayPrice, price and price_symbol are all derived from the same micros amount
                // and currency code read above.
                obj.put("displayPrice", ProductDetailsHelper.formatPrice(priceAmountMicros, priceCurrencyCode));
                obj.put("price", ProductDetailsHelper.getPriceDouble(priceAmountMicros));
                obj.put("price_symbol", PnUtils.getCurrencySymbol(priceCurrencyCode));
                obj.put("price_amount_micros", priceAmountMicros);
                obj.put("price_currency_code", priceCurrencyCode);
                obj.put("title", productInfo.getProductName());
                obj.put("description", productInfo.getProductDesc());
                // Parsing in the ProductDetails constructor can throw JSONException; that product
                // is then logged and skipped.
                productDetailsList.add(new ProductDetails(obj.toString()));
            } catch (JSONException e) {
                PnLog.e(TAG, "convertProductInfoListToPnProductDetailsList failed: " + productInfo.getProductId());
                e.printStackTrace();
            }
        }
        return productDetailsList;
    }

    /**
     * Only a paid purchase (Huawei purchaseState 0) maps to a Play Purchase, PURCHASED; it counts
     * as acknowledged once consumed or while its subscription is valid.
     */
    public static Purchase convertInAppPurchaseDataToPurchase(InAppPurchaseData inAppPurchaseData) {
        // Callers must handle null here: it comes back for a null input, any state other than 0,
        // or a JSON failure.
        if (inAppPurchaseData == null || inAppPurchaseData.getPurchaseState() != 0) {
            PnLog.w(TAG, "convertInAppPurchaseDataToPurchase: not a paid purchase");
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("orderId", inAppPurchaseData.getOrderID());
            obj.put("packageName", inAppPurchaseData.getPackageName());
            obj.put("productId", inAppPurchaseData.getProductId());
            obj.put("purchaseTime", inAppPurchaseData.getPurchaseTime());
            // Always 0, which the guard above ensures.
            obj.put("purchaseState", 0);
            obj.put("purchaseToken", inAppPurchaseData.getPurchaseToken());
            obj.put("developerPayload", inAppPurchaseData.getDeveloperPayload());
            obj.put("autoRenewing", inAppPurchaseData.isAutoRenewing());
            // E.g. consumption state 0 with an invalid subscription gives false; consumption state
            // 1 gives true whatever the subscription state.
            obj.put("acknowledged", inAppPurchaseData.getConsumptionState() == 1 || inAppPurchaseData.isSubValid());
            // Only an InAppPurchaseDataMy carries a signature; a plain InAppPurchaseData gets an
            // empty string.
            String signature = inAppPurchaseData instanceof InAppPurchaseDataMy ? ((InAppPurchaseDataMy) inAppPurchaseData).getInAppSignature() : "";
            return new Purchase(obj.toString(), signature);
        } catch (JSONException e) {
            PnLog.e(TAG, "convertInAppPurchaseDataToPurchase failed: " + inAppPurchaseData.getProductId());
            e.printStackTrace();
            return null;
        }
    }
}
