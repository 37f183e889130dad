/*
 * Opens a bundled product-list web page and passes the product details it reports back to a
 * caller, and logs a message for a billing response code. openProductsHtml builds a PnWebView
 * subclass whose onPageData hook supplies the SKU list as JSON through setPageData and whose
 * onPnProductList hook forwards the products to the caller's listener.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtils {
    private static final String TAG = "PnSDK BillingUtils";

    public static void openProductsHtml(final List<String> skuList, final IProductDetailsResponseListener listener) {
        PnLog.d(TAG, "openProductsHtml()");
        // The web view is created and loaded inside the Runnable given to JsUtils.executeMain, so
        // this method returns before the page exists; skuList and listener are final so the
        // anonymous classes can capture them.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnWebView pnWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        JSONArray jsonArray = new JSONArray();

                        // A null or empty skuList still sends {"productIdentifiers":[]}; otherwise
                        // IDs keep list order, e.g. ["a","b"] gives
                        // {"productIdentifiers":["a","b"]}.
                        if (skuList != null && !skuList.isEmpty()) {
                            PnLog.d(TAG, "skuList: " + skuList.toString());
                            for (int i = 0; i < skuList.size(); i++) {
                                jsonArray.put(skuList.get(i));
                            }
                        } else {
                            PnLog.d(TAG, "skuList isEmpty");
                        }
                        JSONObject jsonObject = new JSONObject();
                        // Starts empty so that setPageData is still called, with "", if building
                        // the JSON fails.
                        String jsonStr = "";
                        try {
                            jsonObject.put("productIdentifiers", jsonArray);
                            jsonStr = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PnLog.d(TAG, "jsonStr to js: " + jsonStr);
                        setPageData(jsonStr);
                    }

                    @Override
                    public void onPnProductList(List<ProductDetails> productDetailsList) {
                        PnLog.d(TAG, "onPnProductList: " + productDetailsList);
                        // The superclass handling runs first, then the list goes unchanged to the
                        // listener; with a null listener the products are only logged.
                        super.onPnProductList(productDetailsList);
                        if (listener != null) {
                            PnLog.d(TAG, "onPnProductList: listener not null");
                            listener.onPnProductDetailsResponse(productDetailsList);
                        } else  {
                            PnLog.d(TAG, "onPnProductList: listener is null");
                        }
                    }
                };
                // Registered under PnSDKNative before loadUrl, because a WebView exposes added
                // interfaces only to pages loaded after the call.
                pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
                pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/products.html");
            }
        });
    }

    public static void OutputBillingResponseCodeLog(int responseCode) {
        // Codes without a case, such as 9 or 10, keep the empty message, so the log line then
        // shows only the code.
        String responseMessage = "";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                responseMessage = "当前设备上的Play商店不支持请求的功能。";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                responseMessage = "Play Store服务没有连接，检查账号配置，请稍后再试。";
                break;
            case BillingClient.BillingResponseCode.OK:
                responseMessage = "成功。";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                responseMessage = "用户取消。";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:

                responseMessage = "网络连接已关闭。";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                responseMessage = "请求的类型不支持结算API版本。";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                responseMessage = "无法购买请求的产品。确保产品在用户所在国家、地区可用。如果您最近更改了国家、地区可用性并且仍然收到此错误，则可能是因为传播延迟。";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                responseMessage = "请检查传入的SkuDetail是否正确，是否正确签名，是否正确设置，是否缺少权限。";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                responseMessage = "API操作期间发生致命错误，这是Google Play内部错误，可能是暂时性的，请稍后再试。";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                responseMessage = "存在已经购买的商品，需要消费掉。如果仍有问题，可以尝试清除Goole play缓存。";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                responseMessage = "由于物品未拥有而无法消费。";
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                responseMessage = "网络错误，请稍后重试。";
                break;
        }

        PnLog.w(TAG, "Billing任务执行结果>> " + responseMessage + " code:" + responseCode);
    }
}
