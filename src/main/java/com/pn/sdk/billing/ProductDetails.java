/*
 * Keeps the JSON text it was built from and reads each property from the parsed object on demand,
 * so a missing key never throws once the object exists.
 */
package com.pn.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK自己的商品项，由ProductDetailsHelper(Google/华为)或products页面写成的JSON构建。
 * 键：productId, type, displayPrice, price, price_symbol, price_amount_micros,
 * price_currency_code, title, description。
 */
public class ProductDetails {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    /**
     * Throws JSONException when the text is not a JSON object, so invalid input never yields an
     * instance.
     */
    public ProductDetails(String jsonProductDetails) throws JSONException {
        mOriginalJson = jsonProductDetails;
        mParsedJson = new JSONObject(mOriginalJson);
    }

    public String getProductId() {
        // optString gives "" for a missing key, and the other text getters behave the same way.
        return mParsedJson.optString("productId");
    }

    public String getProductType() {
        return mParsedJson.optString("type");
    }

    public String getTitle() {
        return mParsedJson.optString("title");
    }

    public String getDescription() {
        return mParsedJson.optString("description");
    }

    // 格式化后的价格，包含货币符号，可直接用于显示
    public String getDisplayPrice() {
        return mParsedJson.optString("displayPrice");
    }

    public double getPrice() {
        // A missing or non-numeric price gives 0.
        return mParsedJson.optDouble("price", 0);
    }

    public String getPriceSymbol() {
        return mParsedJson.optString("price_symbol");
    }

    public long getPriceAmountMicros() {
        // optLong gives 0 when the key is absent.
        return mParsedJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mParsedJson.optString("price_currency_code");
    }

    @Override
    public String toString() {
        // Prints the original text, not a re-serialisation of the parsed object.
        return "ProductDetails: " + mOriginalJson;
    }
}
