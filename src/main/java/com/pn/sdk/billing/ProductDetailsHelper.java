/*
 * Turns Play Billing product details into this SDK's JSON-backed ProductDetails and formats
 * micro-unit prices for display. Each entry is read from its one-time offer for "inapp" or from
 * the first pricing phase of the first offer for "subs". Every price string, whether from the
 * billing library, formatPrice or fallbackFormat, passes through cleanDecimalPoints, which trims
 * trailing fraction zeros except for the listed currency codes. getPriceDouble supplies the
 * numeric price, truncated to two decimals; all methods are static and share no state.
 */
package com.pn.sdk.billing;

import android.text.TextUtils;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsHelper {
    private static final String TAG = "PnSDK ProductDetailsHelper";

    /**
     * Returns null, not an empty list, for null or empty input; entries that fail to convert are
     * skipped, so the result can be shorter than the input or empty.
     */
    public static List<ProductDetails> convertToPnProductDetailsList(List<com.android.billingclient.api.ProductDetails> productDetails) {
        if (productDetails != null && productDetails.size() != 0) {
            List<ProductDetails> pnProductDetailsList = new ArrayList<>();
                for (com.android.billingclient.api.ProductDetails productDetail : productDetails) {
                    ProductDetails pnProductDetails = convertToPnProductDetails(productDetail);
                    if (pnProductDetails != null) {
                        pnProductDetailsList.add(pnProductDetails);
                    }
                }
            return pnProductDetailsList;
        }
        return null;
    }


    private static ProductDetails convertToPnProductDetails(com.android.billingclient.api.ProductDetails productDetails) {
        if (productDetails == null) {
            PnLog.e(TAG, "convertToPnProductDetails productDetails cannot be null");
            return null;
        }
        // Any JSONException while filling the object makes the method return null rather than a
        // partly filled product.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productDetails.getProductId());
            jsonObject.put("type", productDetails.getProductType());
            // Types are compared exactly; an "inapp" product without one-time offer details, or a
            // product of any other type, gets only productId and type.
            if (productDetails.getProductType().equals("inapp")) {
                com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    long priceAmountMicros = offerDetails.getPriceAmountMicros();
                    String priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                    PnLog.d(TAG, "---------------------------");
                    PnLog.d(TAG, "消费产品项：" + productDetails.getProductId());

                    // displayPrice is the library's formatted text with fraction zeros trimmed,
                    // while price is micros truncated to two decimals, e.g. 1990000 gives 1.99;
                    // price_amount_micros keeps the exact integer.
                    jsonObject.put("displayPrice", cleanDecimalPoints(priceCurrencyCode,offerDetails.getFormattedPrice()));
                    jsonObject.put("price", getPriceDouble(priceAmountMicros));
                    jsonObject.put("price_symbol", PnUtils.getCurrencySymbol(priceCurrencyCode));
                    jsonObject.put("price_amount_micros", priceAmountMicros);
                    jsonObject.put("price_currency_code", priceCurrencyCode);
                    jsonObject.put("title", productDetails.getTitle());
                    jsonObject.put("description", productDetails.getDescription());
                }
            }

            if (productDetails.getProductType().equals("subs")) {
                // 订阅项将返回一组 SubscriptionOfferDetails元素
                List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> subsOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                if (subsOfferDetailsList != null && subsOfferDetailsList.size() > 0) {
                    // 这里只取第一个报价的第一个价格阶段
                    com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails basicOfferDetails = subsOfferDetailsList.get(0);
                    // Only the first phase of the first offer is read, so other phases and offers
                    // are ignored; amount, currency and formatted text all come from that one
                    // phase.
                    long priceAmountMicros = basicOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                    String priceCurrencyCode = basicOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                    PnLog.d(TAG, "---------------------------");
                    PnLog.d(TAG, "订阅产品项：" + productDetails.getProductId());

                    jsonObject.put("displayPrice", cleanDecimalPoints(priceCurrencyCode,basicOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                    jsonObject.put("price", getPriceDouble(priceAmountMicros));
                    jsonObject.put("price_symbol", PnUtils.getCurrencySymbol(priceCurrencyCode));
                    jsonObject.put("price_amount_micros", priceAmountMicros);
                    jsonObject.put("price_currency_code", priceCurrencyCode);

                    jsonObject.put("title", productDetails.getTitle());
                    jsonObject.put("description", productDetails.getDescription());
                }
            }
            // The JSON travels as text into this package's ProductDetails, which is what callers
            // receive.
            return new ProductDetails(jsonObject.toString());
        } catch (JSONException e) {
            PnLog.e(TAG, "ProductDetails convertTo PnProductDetails error:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "--" only when both the currency formatter and fallbackFormat fail; an unknown code
     * takes the IllegalArgumentException branch, a null code (NullPointerException from
     * Currency.getInstance) the general one, and both retry with fallbackFormat.
     */
    public static String formatPrice(long priceMicros, String currencyCode) {
        String realPrice = "--";
        try {
            // Dividing by 1000000 always yields a terminating decimal, so BigDecimal.divide cannot
            // throw here; 1990000 becomes 1.99.
            PnLog.d(TAG, "formatPrice()，格式化价格：formatPrice(" + priceMicros + "," + currencyCode + ")" );
            
            // 将微单位转换为实际价格
            BigDecimal price = BigDecimal.valueOf(priceMicros).divide(BigDecimal.valueOf(1000000));
            
            // 设置货币格式
            NumberFormat format = NumberFormat.getCurrencyInstance();
            // Symbol placement and separators follow the device's default locale; only the
            // currency is set.
            format.setCurrency(Currency.getInstance(currencyCode));
            
            // 初步格式化
            realPrice = format.format(price);
            PnLog.d(TAG, "初步格式化结果(未处理小数点后面的0): " + realPrice);
            
            // 清理小数点后的0
            realPrice = cleanDecimalPoints(currencyCode, realPrice);

            PnLog.d(TAG, "格式化价格：formatPrice>> " + realPrice );
        } catch (IllegalArgumentException e) {
            PnLog.e(TAG, "格式化价格：无效的货币代码 " + currencyCode);
            e.printStackTrace();
            // 尝试使用备选方案格式化价格
            realPrice = fallbackFormat(currencyCode, priceMicros);
        } catch (Exception e) {
            PnLog.e(TAG, "格式化价格失败：发生错误");
            e.printStackTrace();
            // 尝试使用备选方案格式化价格
            realPrice = fallbackFormat(currencyCode, priceMicros);
        }
        return realPrice;
    }
    
    /**
     * 备选格式化方法，用于处理无法识别的货币代码
     */
    private static String fallbackFormat(String currencyCode, long priceMicros) {
        try {
            PnLog.d(TAG, "使用回退方案格式化价格");

            BigDecimal price = BigDecimal.valueOf(priceMicros).divide(BigDecimal.valueOf(1000000));

            NumberFormat format = NumberFormat.getNumberInstance();
            // Two fraction digits are forced before trimming, so 1500000 micros becomes 1.50 in an
            // English locale, then 1.5, with no currency symbol.
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            String formattedPrice = format.format(price);

            PnLog.d(TAG, "使用回退方案初步格式化结果(未处理小数点后面的0): " + formattedPrice);

            // 清理小数点后的0
            formattedPrice = cleanDecimalPoints(currencyCode, formattedPrice);
            return formattedPrice;
        } catch (Exception e) {
            PnLog.e(TAG, "回退格式化也失败");
            e.printStackTrace();
            return "--";
        }
    }
    
    /**
     * 清理小数点后的0，
     * 格式化当前价格
     */
    private static String cleanDecimalPoints(String currencyCode, String price) {
        try {
            // Null or empty input comes straight back; the outer catch also returns the input
            // unchanged on any exception.
            if (price == null || price.isEmpty()) {
                return price;
            }

            // 阿拉伯国家货币，返回原始价格字符串
            if (!TextUtils.isEmpty(currencyCode) && (currencyCode.equals("AED") // 阿联酋迪拉姆
                    || currencyCode.equals("SAR") // 沙特里亚尔
                    || currencyCode.equals("BHD") // 巴林第纳尔
                    || currencyCode.equals("IQD") // 伊拉克第纳尔
                    || currencyCode.equals("JOD") // 约旦第纳尔
                    || currencyCode.equals("KWD") // 科威特第纳尔
                    || currencyCode.equals("LYD") // 利比亚第纳尔
                    || currencyCode.equals("OMR") // 阿曼里亚尔
                    || currencyCode.equals("TND") // 突尼斯第纳尔
            )) {
                PnLog.d(TAG, "阿拉伯国家货币，返回原始价格字符串: " + price);
                return price;
            }
            
            PnLog.d(TAG, "格式价格字符串，原始价格: " + price);

            // Splits the price around the first run of digits, commas and dots, e.g. "$1.50" gives
            // prefix "$", number "1.50" and suffix ""; when the run starts the string, every copy
            // of it is removed to form the suffix.
            String numberPart = extractNumberPart(price);
            int numberStartIndex = -1;
            String prefix = "";
            String suffix = "";

            if (!numberPart.equals(price)) {
                numberStartIndex = price.indexOf(numberPart);
                if (numberStartIndex > 0) {
                    prefix = price.substring(0, numberStartIndex);
                    suffix = price.substring(numberStartIndex + numberPart.length());
                } else {
                    // 数字在开头
                    suffix = price.replace(numberPart, "");
                }
            } else {
                numberPart = price;
            }

            // Trimming needs a dot after the first character, so a comma-decimal price like "1,50"
            // is left as is.
            if (numberPart.indexOf(".") > 0) {
                // Zeros go first, then a dangling dot: "2.00" becomes "2" and skips reformatting,
                // "1.50" becomes "1.5".
                numberPart = numberPart.replaceAll("0+?$", ""); // 去掉末尾多余的0
                numberPart = numberPart.replaceAll("[.]$", ""); // 如最后一位是.则去掉

                if (numberPart.indexOf(".") > 0) {
                    try {
                        // 转为数值，再使用 NumberFormat 格式化，自动添加千位分隔符, 但没有货币符号
                        double numericValue = Double.parseDouble(numberPart);
                        // Reformats in the default locale with up to ten fraction digits; if the
                        // run does not parse as a double, the original string is returned.
                        NumberFormat formatter = NumberFormat.getNumberInstance();
                        formatter.setMinimumFractionDigits(0);
                        formatter.setMaximumFractionDigits(10);
                        numberPart = formatter.format(numericValue);
                    } catch (NumberFormatException e) {
                        PnLog.e(TAG, "解析数字部分失败: " + numberPart + "返回：" + price);
                        return price;
                    }
                }
            }
            PnLog.d(TAG,"格式后价格字符串: " + prefix + numberPart + suffix);
            // "$2.00" becomes "$2" and "$1.50" becomes "$1.5" in an English locale.
            return prefix + numberPart + suffix;
        } catch (Exception e) {
            PnLog.e(TAG,"cleanDecimalPoints 发生异常，返回原始价格字符串");
            e.printStackTrace();
            return price;
        }
    }
    
    /**
     * 从字符串中提取数字部分（包括小数点）
     */
    private static String extractNumberPart(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        // Takes only the first run; with none, the whole string comes back and the caller treats
        // it as having no prefix or suffix.
        Pattern pattern = Pattern.compile("[0-9,.]+");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return str;
    }

    /**
     * 将微单位价格转换为double，截断保留两位小数
     */
    public static double getPriceDouble(long priceMicros) {
        // setScale truncates instead of rounding, e.g. 1999999 micros gives 1.999999, then 1.99;
        // building the BigDecimal from the string keeps the digits Java prints for the double.
        double realPrice = (double) priceMicros / 1000000;
        try {
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(realPrice));
            double scaledPrice = bigDecimal.setScale(2, RoundingMode.DOWN).doubleValue();
            PnLog.d(TAG,"微单位价格：" + priceMicros + " >> 实际价格：" + scaledPrice);
            return scaledPrice;
        } catch (Exception e) {
            PnLog.e(TAG,"微单位价格转换发生异常：");
            e.printStackTrace();
            return 0.0;
        }
    }
}
