// Stand-in for HMS IAP's com.huawei.hms.iap.entity.ProductInfo (library not served here): one
// product of the stand-in store's catalogue.
package com.huawei.hms.iap.entity;

/**
 * Keeps only seven HMS product fields and lacks subscription ones such as getSubPeriod.
 */
public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String price;
    private final long microsPrice;
    private final String currency;
    private final String productName;
    private final String productDesc;

    public ProductInfo(String productId, int priceType, String price, long microsPrice, String currency,
                       String productName, String productDesc) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    // formatted price with its currency sign
    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
