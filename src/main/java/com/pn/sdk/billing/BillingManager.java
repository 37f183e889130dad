/*
 * Wraps the Google Play Billing client for the SDK. It connects on demand, looks up product
 * details, launches the purchase sheet, and consumes, acknowledges or re-queries purchases,
 * reporting each outcome to an IBillingUpdatesListener. Almost every operation goes through
 * executeServiceRequest, which runs the task at once when the client is ready, or connects first
 * and runs it from the setup callback; a failed setup or a failed purchase releases the client, so
 * the next request rebuilds it. Product lookups call the library reflectively so one build works
 * with both the list-style and the result-object-style callback, and they fall back to an asset
 * HTML page when Play returns nothing. The public static isPurchasing gates the on-screen error
 * messages, while mPurchasingOrderId holds the order id between a paid purchase and its consume.
 */
package com.pn.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's PurchasesUpdatedListener in createBillingClient, so every purchase
 * result from the library arrives in onPurchasesUpdated on this instance.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "PnSDK BillingManager";
    // 当前是否正在执行购买流程
    public static boolean isPurchasing = false;
    // 购买请求中的订单号ID
    public static String mPurchasingOrderId = "";

    // 当前由于掉单未处理的Transactionid列表
    public static List<String> repayOrderIdList = new ArrayList<>();

    // 流程中的activity
    private final Activity mActivity;

    /**
     * Callback for the lookups built on queryProductDetailsCompat, which always hands it a
     * non-null list, empty when the lookup fails or finds nothing, together with the library's
     * result.
     */
    public interface IProductDetailsQueryListener {
        void onProductDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.ProductDetails> productDetailsList);
    }

    // BillingClient实例
    private BillingClient mBillingClient;

    // 充值监听器
    private final IBillingUpdatesListener mBillingUpdatesListener;

    // 是否异常可用状态(当前只有超时标记不可用)
    private boolean isBillingVailable = true;

    // 是否处于处理旧订单的状态
    private boolean isPendingTransaction;

    // 设置是否为处理旧订单的状态
    public void setIsPendingTransaction(boolean isPendingTransaction) {
        // Marks connection attempts as part of old-order handling. A successful setup clears the
        // flag, while SERVICE_UNAVAILABLE or NETWORK_ERROR during it clears the flag and sets
        // isBillingVailable to false, which the next queryProductDetailsAsync reports as -3.
        this.isPendingTransaction = isPendingTransaction;
    }

    // 创建BillingManager对象时，需要传入Activity和监听器
    public BillingManager(Activity activity, IBillingUpdatesListener listener) {
        PnLog.v(TAG, "初始化BillingManager 创建BillingClient");
        this.mActivity = activity;
        this.mBillingUpdatesListener = listener;
        // The client is built but not connected here; the first request connects it through
        // executeServiceRequest.
        mBillingClient = createBillingClient(activity);
    }

    private BillingClient createBillingClient(Activity activity) {
        // Pending purchases are enabled for one-time products only, and setListener(this) routes
        // every purchase result into onPurchasesUpdated.
        BillingClient.Builder builder = BillingClient.newBuilder(activity)
                .enablePendingPurchases(
                        PendingPurchasesParams
                                .newBuilder()
                                .enableOneTimeProducts()
                                .build())
                .setListener(this);
        // v8版本特有API。反射调用, v8版本方法可用,否则为旧版本。
        try {
            // Looked up by reflection so the same code builds against a library without this
            // builder method; there getMethod throws, the catch only logs, and the client is built
            // without automatic reconnection.
            Method m = builder.getClass().getMethod("enableAutoServiceReconnection");
            m.invoke(builder);
            PnLog.d(TAG, "创建BillingClient: enableAutoServiceReconnection方法可用，判断为v8版本");
        } catch (Throwable throwable) {
            PnLog.d(TAG, "创建BillingClient: enableAutoServiceReconnection方法不可用，判断为v7版本");
        }

        return builder.build();
    }

    private boolean isBillingV8Runtime() {
        try {
            // Probes for a class that exists only in the newer library; the answer is used only in
            // a log line after a successful lookup.
            Class.forName("com.android.billingclient.api.QueryProductDetailsResult");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Calls queryProductDetailsAsync through reflection, with a dynamic proxy as its listener,
     * because the listener's second argument is a List on one library line and a result object
     * wrapping the list on the other, and a direct call would compile against only one of them.
     * The proxy turns both shapes into a plain list and calls the given listener. If loading the
     * listener class, finding the method or invoking it throws, the listener is called at once
     * with an ERROR result and an empty list, so callers always receive an answer.
     */
    private void queryProductDetailsCompat(QueryProductDetailsParams params,
                                           IProductDetailsQueryListener listener) {
        try {
            Class<?> listenerClass = Class.forName("com.android.billingclient.api.ProductDetailsResponseListener");
            Object proxy = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class[]{listenerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // Only the real callback is handled; any other method invoked on the
                            // proxy is logged and answered with null.
                            if ("onProductDetailsResponse".equals(method.getName())
                                    && args != null && args.length >= 2) {
                                BillingResult billingResult = (BillingResult) args[0];
                                // Starts empty, so a null payload or an unreadable result object
                                // still yields an empty, non-null list.
                                List<com.android.billingclient.api.ProductDetails> productDetailsList = new ArrayList<>();
                                Object payload = args[1];
                                // v7.x 上 payload 是 List<ProductDetails>；v8.x 上是 QueryProductDetailsResult(含 list)。
                                if (payload instanceof List) {
                                    productDetailsList = (List<com.android.billingclient.api.ProductDetails>) payload;
                                    PnLog.d(TAG, "queryProductDetailsCompat，"+"支付库使用的版本是v7");
                                } else if (payload != null) {
                                    try {
                                        PnLog.d(TAG, "queryProductDetailsCompat，"+"支付库使用的版本是v8");
                                        // Reads the list out of the result object by method name.
                                        // If that fails, the error is logged and the empty list is
                                        // delivered with the original result code.
                                        Method getListMethod = payload.getClass().getMethod("getProductDetailsList");
                                        Object list = getListMethod.invoke(payload);
                                        if (list instanceof List) {
                                            productDetailsList = (List<com.android.billingclient.api.ProductDetails>) list;
                                        }
                                    } catch (Throwable throwable) {
                                        PnLog.e(TAG, "queryProductDetailsCompat，支付库使用v8版本发生异常: parse query result failed");
                                        throwable.printStackTrace();
                                    }
                                }
                                // The result code is passed on exactly as the library gave it,
                                // even when the list could not be read.
                                listener.onProductDetailsResponse(billingResult, productDetailsList);
                                return null;
                            } else {
                                PnLog.e(TAG, "反射发生错误!影响查询结果,发给SDK处理!");
                            }
                            return null;
                        }
                    });
            Method queryMethod = mBillingClient.getClass().getMethod(
                    "queryProductDetailsAsync", QueryProductDetailsParams.class, listenerClass);
            // The library calls the proxy later, asynchronously; reaching the next line only means
            // the request was handed over without a reflection error.
            queryMethod.invoke(mBillingClient, params, proxy);
            PnLog.d(TAG, "queryProductDetailsCompat: invoke success, runtime is v8=" + isBillingV8Runtime());
        } catch (Throwable throwable) {
            PnLog.e(TAG, "queryProductDetailsCompat: invoke failed");
            throwable.printStackTrace();
            listener.onProductDetailsResponse(
                    BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("queryProductDetailsCompat invoke failed")
                            .build(),
                    Collections.emptyList());
        }
    }

    /**
     * PurchasesUpdatedListener    处理充值结果
     * <p>
     * responseCode:
     * BillingClient.BillingResponseCode.OK = 0
     * BillingClient.BillingResponseCode.ERROR = 6
     * BillingClient.BillingResponseCode.BILLING_UNAVAILABLE = 3
     * BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED = -2
     * BillingClient.BillingResponseCode.DEVELOPER_ERROR = 5
     * BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED = 7
     * BillingClient.BillingResponseCode.SERVICE_TIMEOUT = -3
     * BillingClient.BillingResponseCode.SERVICE_DISCONNECTED = -1
     * BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE = 2
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the first purchase in the list is acted on; the loop before it just logs each
        // purchase's acknowledgement state. A PURCHASED state stores the order id and forwards the
        // purchase; PENDING and UNSPECIFIED_STATE are forwarded too, so the listener can answer
        // that nothing was paid yet. An OK result with no
        // purchases still calls the listener, with null. Any other code but a user cancel shows a
        // message chosen by the code, and every one ends the connection via invokeCancle. isPurchasing is reset only at
        // the very end, because showFail and showFailResetGame show nothing once it is false.
        PnLog.d(TAG, "*** 购买项更新,处理返回数据 ***    " + this);
        BillingUtils.OutputBillingResponseCodeLog(billingResult.getResponseCode());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases == null || purchases.size() == 0) {
                PnLog.d(TAG, "购买项状态>> 任务执行成功，但是未获得购买项");
                // Forwards null so the listener learns that the flow finished without a purchase
                // to process.
                handlePurchase("购买项状态>> ", null);
            } else {
                for (Purchase purchase : purchases) {
                    PnLog.d(TAG, "购买项状态>> 购买项信息：" + purchase.toString());
                    if (!purchase.isAcknowledged()){
                        PnLog.d(TAG, "购买项状态>> 购买项未确认：" + purchase.getProducts().toString());
                    } else {
                        PnLog.d(TAG, "购买项状态>> 购买项已确认。");
                    }
                }
                Purchase purchase = purchases.get(0);
                int purchase_state = purchase.getPurchaseState();
                String orderID = purchase.getOrderId();
                PnLog.d(TAG, "购买项状态>> 处理购买项：" + purchase.getProducts().toString() + " 状态：" + purchase_state + "，是否确认："+purchase.isAcknowledged()+" 订单号：" + orderID + " 是否执行购买："+isPurchasing+"  有效负载："+purchase.getDeveloperPayload());

                if (purchase_state == Purchase.PurchaseState.PURCHASED) {
                    PnLog.d(TAG, "购买项状态>> 已付费。开始处理数据。");
                    // Kept until the consume callback in consumeAsync clears it, whatever the
                    // consume result.
                    mPurchasingOrderId = orderID;
                    PnLog.d(TAG, "购买项状态>> 存储临时订单号:" + mPurchasingOrderId);
                    handlePurchase("购买项状态>> ", purchase);
                }

                if (purchase_state == Purchase.PurchaseState.PENDING) {
                    PnLog.w(TAG, "购买项状态>> 待处理的购买（应用外）");
                    handlePurchase("购买项状态>> ", purchase);
                }
                if(purchase_state == Purchase.PurchaseState.UNSPECIFIED_STATE){
                    PnLog.w(TAG, "购买项状态>> 未指明状态");
                    handlePurchase("购买项状态>> ", purchase);
                }
            }
        } else {
            int code = billingResult.getResponseCode();
            // Raw codes follow the table above (-1 disconnected, 6 error, 5 developer error, 2
            // service unavailable). Each one picks a message code for either showFail, which asks
            // the user to try again, or showFailResetGame, which asks for a game restart.
            if (code == -1) {
                showFailResetGame("05");
            } else if (code == 6) {
                showFail("13");
            } else if (code == 5) {
                showFail("06");
            } else if (code == 2) {
                showFail("07");
            } else if (code == 12) {
                showFail("10");
            } else if (code == 4) {
                showFail("04");
            } else {
                // A user cancel is only logged. Every other code not matched above falls through
                // to the restart message, which appears only while isPurchasing is true.
                if (code == 1) {
                    PnLog.d(TAG, "购买项状态>> 用户取消");
                } else {
                    PnLog.d(TAG, "购买项状态>> 未知的错误码: " + code + " msg:" + billingResult.getDebugMessage());
                    showFailResetGame("15");
                }
            }

            // Runs for every non-OK code: it releases the client and reports the raw code through
            // onBillingFailedStates.
            invokeCancle(billingResult);
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Errors for the static test product id are left out of this error log.
                if (purchase != null && !purchase.getProducts().contains("android.test.purchased")) {
                    PnLog.e(TAG, "购买项状态>> 错误码：" + billingResult.getResponseCode() + "错误信息:" + billingResult.getDebugMessage());
                }
            }
        }

        // Cleared after all branches, so the message helpers above could still see it as true.
        isPurchasing = false;
        PnLog.d(TAG, "购买项状态>> 购买项处理完成。");
        PnLog.d(TAG, "----------------------------------");
    }

    //      处理有效购买
    private void handlePurchase(String preStr, Purchase purchase) {
        // A null purchase is passed to the listener unchanged, so the listener must accept null.
        if (purchase != null) {
            PnLog.d(TAG, preStr+"订单ID: " + purchase.getOrderId());
        }
        // 给监听器发送回调
        if (mBillingUpdatesListener != null) {
            PnLog.d(TAG, preStr + "监听器回调...");
            mBillingUpdatesListener.onPurchaseUpdate(purchase);
        } else {
            PnLog.d(TAG, preStr + "监听器为空，不回调...");
        }
    }

    //  拉起Google支付框
    public void initiatePurchaseFlow(final com.android.billingclient.api.ProductDetails productDetails) {
        // productDetails must be non-null, because it is dereferenced for logging before any
        // connection work starts.
        PnLog.d(TAG, "开始执行购买流>> 商品信息:" + productDetails.toString());
        executeServiceRequest(() -> {
            // The purchase sheet is launched even when no user is signed in; that case is only
            // logged.
            if (Api.isSigned() == false) {
                PnLog.e(TAG, "开始执行购买流>> 用户未登录，不应该看到此日志！");
            }
            PnLog.w(TAG, "开始执行购买流>> 执行Google购买弹框...");

            BillingFlowParams.ProductDetailsParams productDetailsParams;
            // 判断是否是订阅
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                PnLog.d(TAG, "开始执行购买流>> 订阅项");
                String offerToken = "";
                List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                // Subscriptions use the first offer's token. With no offers or an empty token, the
                // params are built without one.
                if (subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() > 0) {
                    offerToken = subscriptionOfferDetailsList.get(0).getOfferToken();
                }
                if (!TextUtils.isEmpty(offerToken)) {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build();
                } else {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build();
                }
            } else {
                PnLog.d(TAG, "开始执行购买流>> 消费项");
                // 非订阅
                productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
            }

            // One product per flow, wrapped in the list the library's builder expects.
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParams);

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Set before launching so that failure messages raised by onPurchasesUpdated or by a
            // failed setup are shown; onPurchasesUpdated sets it back to false.
            isPurchasing = true;

            // The BillingResult returned by launchBillingFlow is not checked. The real outcome
            // arrives later in onPurchasesUpdated, and the listener is only told that a launch was
            // requested.
            mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.launchBillingFlow();
            }
        });
    }

    //  释放BillingClient的资源
    public void billingClientEndConnection() {
        PnLog.d(TAG, "*** 释放billingClient资源 ***");
        // Only a ready client is ended and dropped. A client that exists but is not ready stays in
        // mBillingClient, and startServiceConnection reconnects that same instance. A second call
        // in a row does nothing, because the field is then null.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
    //  设置充值状态可用性
    public void setBillingVailable(boolean billingVailable) {
        // Only the false value has an effect: queryProductDetailsAsync turns it into a single -3
        // report and then resets it to true.
        this.isBillingVailable = billingVailable;
    }

    /**
     * 查询商品项详细信息
     *
     * @param skuType   分类：订阅\消费
     * @param productid 商品项ID
     * @param listener  查询结果监听器
     */
    public void queryProductDetailsAsync(final String skuType, final String productid, final IProductDetailsQueryListener listener) {
        PnLog.d(TAG,"*** 查询商品项详细信息 ***");

        // While the flag is false, the first call reports -3 (SERVICE_TIMEOUT in the table above)
        // instead of querying, and resets the flag, so only that one call is refused. Without a
        // listener the flag stays false and the query goes ahead.
        if(!isBillingVailable){
            PnLog.w(TAG, "当前超时，状态不可用");
            if (mBillingUpdatesListener != null) {
                PnLog.w(TAG, "当前超时，状态不可用，返回-3");
                mBillingUpdatesListener.onBillingFailedStates(-3);
                isBillingVailable = true;
                return;
            }
        }
        executeServiceRequest(() -> {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productid)
                    .setProductType(skuType)
                    .build();

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(product);

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            // Looks up one product id of the given type; the caller's listener gets the library
            // result and list unchanged, empty rather than null when nothing is found.
            queryProductDetailsCompat(queryProductDetailsParams, (billingResult, productDetailsList) -> {

                PnLog.d(TAG, "查询商品项详细信息>> 查询结束，返回结果。");
                listener.onProductDetailsResponse(billingResult,productDetailsList);
            });
        });
    }

    /**
     * 查询商品项详细信息(ProductDetails)
     * 过期函数。仅供参考。
     */
    @Deprecated
    public void queryWithProductIds(List<String> skuList, final ISkuDetailsResponseListener listener) {
        // Delegates to the ProductDetails overload below, chosen because the anonymous listener's
        // type matches it, and converts its answer to SkuDetails. When that answer is null or
        // empty, the deprecated page lookup answers instead. ProductDetails written without a
        // package here is this package's own type, distinct from the library's fully qualified
        // one.
        PnLog.w(TAG,"该函数已经过期，请尽快替换！");
        if (skuList == null || skuList.size() == 0) {
            PnLog.e(TAG, "查询充值项>>传入的skuList为null或者没有子项，监听器返回null。");
            // A null or empty id list is answered with null at once, without connecting.
            listener.onSkuDetailsResponse(null);
            return;
        }

        PnLog.d(TAG, "查询充值项>>充值项ID列表:" + skuList.toString());
        queryWithProductIds(skuList, new IProductDetailsResponseListener() {
            @Override
            public void onPnProductDetailsResponse(List<ProductDetails> productDetails) {
                if (hasResponse(productDetails)) {
                    listener.onSkuDetailsResponse(convertToSkuDetailsList(productDetails));
                } else {
                    PnLog.w(TAG,"查询充值项>>ProductDetails方式未查询到结果，回退页面查询");
                    openProductsHtml(skuList, listener);
                }
            }
        });
    }

    // 查询订阅商品项
    @Deprecated
    private void querySubsWithProductIds(final List<String> skuIdsList, final ISkuDetailsResponseListener listener) {
        // Runs the combined in-app and subscription lookup and keeps only items of type SUBS. For
        // ids [a, b] answered as [a INAPP, b SUBS], the listener receives b alone, converted. A
        // null or empty lookup answers null, and the filtered list may be empty.
        PnLog.w(TAG,"该函数已经过期，请尽快替换！");
        queryWithProductIds(skuIdsList, new IProductDetailsResponseListener() {
            @Override
            public void onPnProductDetailsResponse(List<ProductDetails> productDetails) {
                if (!hasResponse(productDetails)) {
                    listener.onSkuDetailsResponse(null);
                    return;
                }
                List<ProductDetails> subsProductDetailsList = new ArrayList<>();
                for (ProductDetails productDetailsItem : productDetails) {
                    if (productDetailsItem != null && BillingClient.ProductType.SUBS.equals(productDetailsItem.getProductType())) {
                        subsProductDetailsList.add(productDetailsItem);
                    }
                }
                listener.onSkuDetailsResponse(convertToSkuDetailsList(subsProductDetailsList));
            }
        });
    }

    /**
     * 查询商品项详细信息(ProductDetails)
     * 先查询消费项，再查询订阅项，都未查到时执行页面查询。
     */
    public void queryWithProductIds(final List<String> productIdList, final IProductDetailsResponseListener listener) {
        // Both lookups always run, in-app first and then subscription, and their results are
        // merged in that order. For ids [a, b] where a is a one-time product and b a subscription,
        // the in-app call returns [a], the subscription call returns [b], and the listener gets
        // [a, b]. When the in-app call fails, the subscription list alone is returned. When both
        // come back empty, BillingUtils.openProductsHtml takes over the answer.
        if (productIdList == null || productIdList.size() == 0) {
            PnLog.e(TAG, "查询充值项ProductDetails>>传入的skuList为null或者没有子项，监听器返回null。");
            listener.onPnProductDetailsResponse(null);
            return;
        }
        PnLog.d(TAG, "查询充值项ProductDetails>>充值项ID列表:" + productIdList.toString());
        executeServiceRequest(() -> {
            // Guards against a client released before the task runs. The caller then gets null,
            // and a restart message is shown only while a purchase is in progress.
            if (mBillingClient == null) {
                PnLog.e(TAG, "查询充值项ProductDetails>>billingClient为null，监听器返回null,并提示重新游戏。");
                showFailResetGame("11");
                listener.onPnProductDetailsResponse(null);
                return;
            }

            PnLog.d(TAG, "查询充值项ProductDetails>>开始查询消费项...");

            // Every id is queried as INAPP here; ids of other types are picked up by the SUBS
            // query that follows.
            final List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            for (String productId : productIdList) {
                PnLog.d(TAG, "查询充值项ProductDetails>>productId:" + productId);
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                skuList.add(product);
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
            queryProductDetailsCompat(queryProductDetailsParams, (billingResult, detailsList) -> {
                // A failed in-app call does not stop the subscription call; the subscription
                // result alone then decides between returning subscriptions and the page fallback.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    PnLog.w(TAG, "查询充值项ProductDetails>>消费项查询失败，开始查询订阅项");
                    querySubsWithProductIds(productIdList, new IProductDetailsResponseListener() {
                        @Override
                        public void onPnProductDetailsResponse(List<ProductDetails> productDetails) {
                            if (hasResponse(productDetails)) {
                                PnLog.w(TAG, "查询充值项ProductDetails>>消费项查询失败，只查询到订阅项。返回订阅项列表。");
                                listener.onPnProductDetailsResponse(productDetails);
                            } else {
                                PnLog.w(TAG, "查询充值项ProductDetails>>消费项查询失败，也未获得订阅项。执行页面查询...");
                                BillingUtils.openProductsHtml(productIdList, listener);
                            }
                        }
                    });
                } else {
                    PnLog.d(TAG, "消费项查询结束，开始查询订阅项...");
                    querySubsWithProductIds(productIdList, new IProductDetailsResponseListener() {
                        @Override
                        public void onPnProductDetailsResponse(List<ProductDetails> subsProductDetailsList) {
                            // detailsList is the library's in-app list captured from the outer
                            // callback. It is converted to the package's ProductDetails type
                            // before the subscription items, already converted, are appended.
                            if (hasResponse(detailsList)) {
                                List<ProductDetails> productDetailsList = ProductDetailsHelper.convertToPnProductDetailsList(detailsList);
                                PnLog.d(TAG, "查询到消费项，消费项列表：" + productDetailsList.toString());
                                if (hasResponse(subsProductDetailsList)) {
                                    PnLog.d(TAG, "查询到订阅项，订阅项列表：" + subsProductDetailsList.toString());
                                    productDetailsList.addAll(subsProductDetailsList);
                                }
                                PnLog.d(TAG, "返回列表: " + productDetailsList.toString());
                                listener.onPnProductDetailsResponse(productDetailsList);
                            } else {
                                if (hasResponse(subsProductDetailsList)) {
                                    PnLog.d(TAG, "未查到消费项，只返回订阅项列表。");
                                    listener.onPnProductDetailsResponse(subsProductDetailsList);
                                } else {
                                    PnLog.w(TAG, "ProductDetails 未查到消费项和订阅项。执行页面查询...");
                                    BillingUtils.openProductsHtml(productIdList, listener);
                                }
                            }
                        }
                    });
                }
            });
        });
    }

    // 构建查询订阅参数进行查询
    private void querySubsWithProductIds(final List<String> skuIdsList, final IProductDetailsResponseListener listener) {
        // Answers null on a null client or a non-OK result, and otherwise the converted list,
        // which may be empty; callers use hasResponse to treat null and empty alike.
        PnLog.d(TAG, "**** 查询传入充值项列表是否包含订阅项 ****");

        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                PnLog.e(TAG, "查询订阅项>> billingClient was null  -quitting ! showFail(11) ");
                showFailResetGame("11");
                listener.onPnProductDetailsResponse(null);
                return;
            }

            // All ids go into one request, each typed as SUBS.
            final List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            for (String productId : skuIdsList) {
                PnLog.d(TAG, "查询订阅项>> productId:" + productId);
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                skuList.add(product);
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
            queryProductDetailsCompat(queryProductDetailsParams, (billingResult, detailsList) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    PnLog.e(TAG, "查询订阅项>> 查询失败。");
                    listener.onPnProductDetailsResponse(null);
                    return;
                }
                // The empty check below only logs, so an empty converted list is still delivered
                // to the listener.
                List<ProductDetails> productDetailsList = ProductDetailsHelper.convertToPnProductDetailsList(detailsList);
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    PnLog.w(TAG, "查询订阅项>> 未查询到订阅项。");
                }
                listener.onPnProductDetailsResponse(productDetailsList);
            });
        });
    }

    /**
     * True only for a non-null, non-empty list; used throughout to treat a failed lookup and an
     * empty one the same way.
     */
    private boolean hasResponse(List list){
        return list != null && !list.isEmpty();
    }

    // 充值项查询遇到异常情况，打开页面，由页面查询结果。- 回调ISkuDetailsResponseListener
    @Deprecated
    private void openProductsHtml(List<String> skuList, ISkuDetailsResponseListener listener) {
        // Through JsUtils.executeMain, builds a PnWebView from the application object, gives it
        // the requested ids as page data, and forwards the SkuDetails the page returns to the
        // listener. With ids [a, b], the page data is {"productIdentifiers":["a","b"]}; a null or
        // empty list sends an empty array.
        PnLog.d(TAG, "openProductsHtml() 已经过期");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnWebView pnWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        JSONArray jArray = new JSONArray();
                        if (skuList == null || skuList.isEmpty()) {
                            PnLog.d(TAG, "skuList isEmpty");
                        } else {
                            PnLog.d(TAG, "skuList: " + skuList.toString());
                            for (int i = 0; i < skuList.size(); i++) {
                                jArray.put(skuList.get(i));
                            }
                        }
                        JSONObject jParams = new JSONObject();
                        // If building the JSON throws, the payload set on the page keeps this
                        // initial value.
                        String palyLoad = "";
                        try {
                            jParams.put("productIdentifiers", jArray);
                            palyLoad = jParams.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        PnLog.d(TAG, "jsonStr to js: " + palyLoad);
                        this.setPageData(palyLoad);
                    }

                    @Override
                    public void onSkuDetailsList(List<SkuDetails> skuDetailsList) {
                        // The super call runs first. The listener then gets whatever list the page
                        // produced, possibly null; a null listener is only logged.
                        super.onSkuDetailsList(skuDetailsList);
                        PnLog.d(TAG, "onSkuDetailsList: " + skuDetailsList);
                        if (listener != null) {
                            PnLog.d(TAG, "onSkuDetailsList: listener not null");
                            listener.onSkuDetailsResponse(skuDetailsList);
                        } else {
                            PnLog.d(TAG, "onSkuDetailsList: listener is null");
                        }
                    }
                };

                JsApi jsApi = new JsApi(pnWebView, null);
                // The page reaches native code through this JsApi, registered under the name
                // PnSDKNative.
                pnWebView.addJavascriptInterface(jsApi, "PnSDKNative");

                pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/products.html");
            }
        });
    }

    /**
     * 执行消费操作。
     * 商品项ID(productId) -> (consume)消费 -> 充值成功
     */
    public void consumeAsync(final String purchasetoken, final String transactionid) {
        // One callback serves both real and simulated results. It always clears
        // mPurchasingOrderId, removes the transaction's processed mark only on OK, and then
        // reports the token and the code to the listener.
        PnLog.v(TAG, "*** 执行消费 *** ");
        PnLog.d(TAG, "执行消费>>purchaseToken: " + purchasetoken + " transactionid：" + transactionid);

        final ConsumeResponseListener onConsumeListener = (billingResult, purchaseToken) -> {
            PnLog.d(TAG, "执行消费>>消费结果：" + billingResult.getResponseCode() + " purchaseToken: " + purchaseToken);

            PnLog.d(TAG, "消费执行结束>>清空缓存的正在购买的订单id: " + mPurchasingOrderId);
            mPurchasingOrderId = "";

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                PnLog.d(TAG, "执行消费>>消费成功,移除已处理的订单ID: " + transactionid);
                // 从缓存中移除处理过的id标记
                removeProcessedTransactionIdMark(transactionid);
            }

            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
            }
        };

        executeServiceRequest(() -> {
            // Debug-only switch: with simulatedConsumeFail set in PnSP, the callback is fed an
            // ERROR result for the same token and Play is never asked to consume, so the purchase
            // stays unconsumed. The client still has to connect first, because this check sits
            // inside executeServiceRequest.
            if (PnLog.DEBUG) {
                if ((boolean) PnSP.get("simulatedConsumeFail", false)) {
                    PnLog.d(TAG, "执行消费>>模拟消费失败");

                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("测试模拟消费失败")
                            .build();
                    onConsumeListener.onConsumeResponse(billingResult, purchasetoken);
                    // Posted to the UI thread, because the task's thread depends on whether the
                    // client was already ready or connected first.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PnMessage.showMessage("消费失败(模拟)");
                            }
                        });
                    }
                    return;
                }
            }

            PnLog.d(TAG, "执行消费>>开始执行消费...");
            ConsumeParams.Builder builder = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchasetoken);
            // The real result arrives in onConsumeListener above.
            mBillingClient.consumeAsync(builder.build(), onConsumeListener);
        });
    }

    /**
     * 确认交易
     */
    public void acknowledgePurchase(String purchasetoken, IAcknowledgePurchaseListener listener) {
        // Goes through executeServiceRequest like the other requests, so a client released by an
        // earlier failure is rebuilt and connected first. The listener is only told that
        // acknowledgement finished, whatever the result code.
        PnLog.d(TAG, "**** 确认购买项 ****");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchasetoken)
                        .build();
        executeServiceRequest(() -> mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            PnLog.d(TAG, "确认购买>>结果: " + billingResult.getResponseCode());
            listener.onAcknowledged();
        }));
    }

    /**
     * 启动BillingClient
     */
    private void startServiceConnection(final Runnable excuteOnSuccess) {
        PnLog.d(TAG, "**** 启动BillingClient ****");
        // Rebuilds a client released by billingClientEndConnection, so a request after a failure
        // starts with a fresh instance.
        if (mBillingClient == null) {
            PnLog.d(TAG, "启动BillingClient>>  billingClient为null，重新实例化。");
            mBillingClient = createBillingClient(mActivity);
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK runs the queued task. Every other code shows a message where one applies
                // and then falls through to invokeCancle, which ends the connection and reports
                // the code; the task runs only when there is no listener to report to.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    PnLog.w(TAG, "启动BillingClient>>  billing设置成功,执行任务...");
                    if (isPendingTransaction) {
                        isPendingTransaction = false;
                    }
                    excuteOnSuccess.run();
                    return;
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    PnLog.e(TAG, "启动BillingClient>>  Client is already in the process of connecting to billing service , 稍后再试!");
                    showFail("08");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    PnLog.e(TAG, "启动BillingClient>>  billingClient已经关闭 ,稍后再试！");
                    try {
                        // Releases the client now. invokeCancle below calls the same method again,
                        // which does nothing once the field is null.
                        billingClientEndConnection();
                        PnLog.w(TAG, "启动BillingClient>>  已经销毁billingClient,重新执行购买时会重新实例billingClient。");
                        showFail("09");
                    } catch (Exception e) {
                        PnLog.e(TAG, "启动BillingClient>>  发生严重错误，需要重启游戏才能继续充值");
                        e.printStackTrace();
                        showFailResetGame("11");
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE||
                billingResult.getResponseCode() == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                    PnLog.e(TAG, "启动BillingClient>>  超时不可用，检查网络，稍后再试。");
                    // Only during old-order handling does this mark billing unavailable;
                    // queryProductDetailsAsync later reports that once as -3.
                    if(isPendingTransaction){
                        PnLog.d(TAG, "执行掉单查询时，发现超时不可用");
                        isBillingVailable = false;
                        isPendingTransaction = false;
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    PnLog.e(TAG, "启动BillingClient>>  请检查Play商店应用是否需要更新、检查Google play 服务、是否设置Google账户、国家地区、企业用户是否已禁止用户进行购买、Google Play 无法通过用户的付款方式收费...");
                    showFail("03-BILLING_UNAVAILABLE");

                } else {
                    PnLog.e(TAG, "启动BillingClient>>  未知错误，稍后再试！code:" + billingResult.getResponseCode());
                }

                invokeCancle(billingResult);
                // Without an updates listener (the SDK's own queries) nobody hears the failure, so
                // the queued query runs on the released client and answers its caller through its
                // own null-client branch.
                if (mBillingUpdatesListener == null) {
                    mBillingClient = null;
                    excuteOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                PnLog.e(TAG, "启动BillingClient>>  onBillingServiceDisconnected()");

                // A dropped connection is reported as a failed setup. Nothing here reconnects;
                // executeServiceRequest connects again when it finds the client not ready.
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished(false);
                }
            }
        });
    }

    /**
     * 执行指定任务
     */
    private void executeServiceRequest(Runnable runnable) {
        // A ready client runs the task synchronously on the caller's thread. Otherwise the task
        // runs later from the setup callback, or not at all if setup fails.
        if (mBillingClient != null && mBillingClient.isReady()) {
            PnLog.d(TAG, "执行任务>>  billingClient立即执行!");
            runnable.run();
        } else {
            PnLog.w(TAG, "执行任务>>  billingClient开始连接并执行任务...");
            //   if billingClient was not connect !! retry connection billingClient ;
            startServiceConnection(runnable);
        }
    }

    /**
     * 充值异常,提示重新执行
     *
     * @param code 错误码
     */
    private void showFail(String code) {
        // Messages appear only between launching the purchase flow and its result, so failures of
        // background queries reach only the log.
        if(isPurchasing){
            PnLog.e(TAG, "*** 提示重新点击充值 *** " + code);
            PnMessage.showMessageTranslate("ERROR_INFO_RETRY", code);
        }
    }

    /**
     * 充值异常,提示重启游戏后执行
     *
     * @param code 错误码
     */
    private void showFailResetGame(String code) {
        // Same gate as showFail, but uses the ERROR_INFO key for the restart prompt.
        if(isPurchasing){
            PnLog.e(TAG,"*** 提示重启游戏后充值 *** " + code);
            PnMessage.showMessageTranslate("ERROR_INFO", code);
        }
    }

    // 退出支付流程
    private void invokeCancle(BillingResult billingResult){
        // Ends the connection first, so the next request reconnects from scratch, and then hands
        // the raw code to onBillingFailedStates.
        if (billingResult == null) {
            PnLog.e(TAG, "billingResult为null，不应该看到此日志！");
            return;
        }
        billingClientEndConnection();
        if (mBillingUpdatesListener != null) {
            int code = billingResult.getResponseCode();
            PnLog.e(TAG, "Billing任务失败,监听回调...code:" + code);
            mBillingUpdatesListener.onBillingFailedStates(code);
        }
    }

    //  query Subscription
    // 此接口查询到的结果只应该是订阅项
    public void querySubscription(final String subscripId, final ISpeificPurchaseListener listener) {
        PnLog.d(TAG, "**** 查询指定的订阅项是否存在并有效 **** ");
        // Answers the acknowledged subscription purchase whose products include subscripId. If
        // several match, the last one in the list wins, and an unacknowledged match counts as
        // none. A failed query and no match both answer null.
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                PnLog.e(TAG, "查询指定的订阅项>>billingClient was null  -quitting ! showFail(11) ");
                showFailResetGame("11");
                if (listener != null) {
                    listener.onPurchaseResponse(null);
                }
                return;
            }
            PnLog.d(TAG, "查询指定的订阅项>>开始查询指定的订阅项...");
            final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchasesList)-> {
                        Purchase targetPurchased = null;
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            PnLog.w(TAG, "查询指定的订阅项>>查询失败，code："+billingResult.getResponseCode());
                            if (listener != null) {
                                listener.onPurchaseResponse(null);
                            }
                        } else {
                            for (Purchase purchase : purchasesList) {
                                if (purchase == null) {
                                    PnLog.d(TAG, "查询指定的订阅项>>purchase is null, continue");
                                    continue;
                                }
                                // Matching is by membership in the purchase's product list, so a
                                // purchase covering several products matches any one of them.
                                if (purchase.getProducts().contains(subscripId)) {
                                    PnLog.d(TAG, "查询指定的订阅项>>查询到指定的订阅项："+purchase.getProducts().toString() + "  是否确认："+purchase.isAcknowledged());
                                    if (purchase.isAcknowledged()) {
                                        targetPurchased = purchase;
                                    }
                                }
                            }
                            if (listener != null) {
                                if (targetPurchased != null) {
                                    PnLog.d(TAG, "查询指定的订阅项>>返回指定的有效订阅项: " + targetPurchased.getOriginalJson());
                                }else{
                                    PnLog.d(TAG, "查询指定的订阅项>>没有查询到指定的有效订阅项");
                                }
                                listener.onPurchaseResponse(targetPurchased);
                            }

                        }
                    });
        });
    }

    /**
     * 查询全部有效的订阅项
     * 只返回已确认(isAcknowledged为true)的订阅项
     */
    public void querySubscriptions(final IPurchaseResponseListener listener) {
        PnLog.d(TAG, "**** 查询所有有效的订阅项 ****");
        // Answers null on failure or when Play returns no subscriptions. Otherwise it answers a
        // list of the acknowledged ones only, which is empty when every subscription is
        // unacknowledged; those are just logged.
        executeServiceRequest(() -> {
            if(mBillingClient == null){
                PnLog.e(TAG, "查询有效订阅项>> billingClient was null  -quitting ! showFail(11) ");
                showFailResetGame("11");
                if (listener != null) {
                    listener.onPurchaseResponse(null);
                }
                return;
            }

            PnLog.d(TAG, "查询有效订阅项>> 开始查询有效的订阅项...");
            final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchasesList) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    PnLog.d(TAG, "查询有效订阅项>> 查询订阅项失败，result code："+billingResult.getResponseCode());
                    if (listener != null) {
                        listener.onPurchaseResponse(null);
                    }
                } else if (purchasesList.size() == 0) {
                    PnLog.d(TAG, "查询有效订阅项>> 未查到有效订阅项。");
                    if (listener != null) {
                        listener.onPurchaseResponse(null);
                    }
                } else {
                    //有订阅
                    List<Purchase> list = new ArrayList<>();
                    for (Purchase purchase : purchasesList) {
                        if (purchase == null) {
                            PnLog.d(TAG, "查询有效订阅项>> purchase is null, continue");
                            continue;
                        }
                        if (purchase.isAcknowledged()) {
                            PnLog.d(TAG, "查询有效订阅项>> 有效订阅："+purchase.getProducts().toString());
                            list.add(purchase);
                        } else{
                            PnLog.w(TAG, "查询有效订阅项>> 未确认的订阅(掉单)："+purchase.getProducts().toString());
                        }
                    }
                    if (listener != null) {
                        PnLog.d(TAG, "查询有效订阅项>> 返回有效的订阅项。数量: " + list.size());
                        listener.onPurchaseResponse(list);
                    }
                }
            });
        });
    }

    /**
     * 查询查询未确认的购买项
     */
    public void queryUnacknowlegePurchase(final IPurchaseResponseListener listener) {
        PnLog.d(TAG, "**** 查询未确认的购买项 ****");
        // Chains two queries. Paid in-app purchases are collected whether acknowledged or not,
        // then paid but unacknowledged subscriptions are appended. For one paid in-app item and
        // one acknowledged subscription, the listener gets a list of size 1; with nothing
        // collected it gets null. A null client shows a restart message but never calls the
        // listener.
        executeServiceRequest(() -> {
            if(mBillingClient == null){
                PnLog.e(TAG, "查询未确认的购买项>> billingClient was null  -quitting ! showFail(11) ");
                showFailResetGame("11");
                return;
            }
            PnLog.d(TAG, "查询未确认的购买项>> 开始查询未消费的消费项...");
            // 查询未消费的已支付消费项
            final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchasesList) -> {
                PnLog.d(TAG, "查询未确认的购买项>> 返回消费项结果，code："+ billingResult.getResponseCode());
                List<Purchase> list = new ArrayList<>();
                // A failed in-app query is not fatal: list stays empty and the subscription query
                // still runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList.size() > 0) {
                    PnLog.d(TAG, "查询未确认的购买项>> 未消费的消费项。size:" + purchasesList.size());
                    for( Purchase purchase: purchasesList){
                        int purchase_state = purchase.getPurchaseState();
                        if(purchase_state == Purchase.PurchaseState.PURCHASED){
                            list.add(purchase);
                            PnLog.d(TAG, "查询未确认的购买项>> 未消费的已支付消费项："+purchase.getProducts().toString()+" 状态："+purchase_state);
                        }else{
                            PnLog.w(TAG, "查询未确认的购买项>> 过滤未支付消费项："+purchase.getProducts().toString()+" 状态："+purchase_state);
                        }
                    }
                }
                PnLog.d(TAG, "查询未确认的购买项>> 开始查询未确认的订阅项...");
                final QueryPurchasesParams subsQueryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                // Started from inside the first callback, so the captured list already holds the
                // in-app results when subscriptions are added.
                mBillingClient.queryPurchasesAsync(subsQueryPurchasesParams, (billingResult1, purchasesList1) -> {
                    PnLog.d(TAG, "查询未确认的购买项>> 返回订阅项结果，code："+ billingResult1.getResponseCode());
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList1.size() > 0) {
                        List<Purchase> subsList = new ArrayList<>();
                        for( Purchase purchase: purchasesList1){
                            int purchase_state = purchase.getPurchaseState();
                            // Acknowledged subscriptions are skipped silently; unacknowledged ones
                            // not in PURCHASED state are logged and skipped.
                            if(!purchase.isAcknowledged() && purchase_state == Purchase.PurchaseState.PURCHASED){
                                subsList.add(purchase);
                                PnLog.w(TAG, "查询未确认的购买项>> 未确认的已支付订阅项："+purchase.getProducts().toString()+" 状态："+purchase_state);
                            } else if(!purchase.isAcknowledged()){
                                PnLog.w(TAG, "查询未确认的购买项>> 过滤未支付订阅项："+purchase.getProducts().toString()+" 状态："+purchase_state);
                            }
                        }
                        if(subsList.size() > 0){
                            PnLog.w(TAG, "查询未确认的购买项>> 未确认的订阅项,size:"+subsList.size());
                            list.addAll(subsList);
                        }
                    }
                    if(list.size() > 0){
                        PnLog.d(TAG, "查询未确认的购买项>> 返回未确认的购买项。数量: " + list.size());
                        listener.onPurchaseResponse(list);
                    }else{
                        PnLog.d(TAG, "查询未确认的购买项>> 没有查到未消费的消费项和未确认的订阅项");
                        listener.onPurchaseResponse(null);
                    }

                });

            });
        });
    }

    /**
     * 处理完成后清除SDK的交易防重标记
     */
    private void removeProcessedTransactionIdMark(String transactionId) {
        // An empty id has no mark to clear. Failures from JsApi are logged and swallowed, so the
        // consume callback still reaches its listener.
        if (TextUtils.isEmpty(transactionId)) {
            PnLog.d(TAG, "removeProcessedTransactionIdMark: transactionId is empty, no need to clean.");
            return;
        }
        try {
            PnLog.d(TAG, "processedTransactionIds清理前：" + JsApi.getProcessedTransactionIdsLog());
            JsApi.removeProcessedTransactionId(transactionId);
            PnLog.d(TAG, "processedTransactionIds清理后：" + JsApi.getProcessedTransactionIdsLog());
        } catch (Exception e) {
            PnLog.e(TAG, "清理transactionid时发生异常");
            e.printStackTrace();
        }

    }

    @Deprecated
    private List<SkuDetails> convertToSkuDetailsList(List<ProductDetails> productDetailsList) {
        // Rebuilds each item as the JSON that the SkuDetails constructor reads, copying type,
        // title, description, price fields and product id, with skuDetailsToken and
        // subscriptionPeriod left empty. Null items and items whose conversion throws are skipped,
        // so the result can be shorter than the input; null or empty input gives an empty list.
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (hasResponse(productDetailsList)) {
            for (ProductDetails productDetails : productDetailsList) {
                if (productDetails == null) {
                    continue;
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("type", productDetails.getProductType());
                    obj.put("title", productDetails.getTitle());
                    obj.put("description", productDetails.getDescription());
                    obj.put("price", productDetails.getDisplayPrice());
                    obj.put("price_currency_code", productDetails.getPriceCurrencyCode());
                    obj.put("price_amount_micros", productDetails.getPriceAmountMicros());
                    obj.put("skuDetailsToken", "");
                    obj.put("productId", productDetails.getProductId());
                    obj.put("subscriptionPeriod", "");
                    skuDetailsList.add(new SkuDetails(obj.toString()));
                } catch (Exception e) {
                    PnLog.e(TAG, "convertToSkuDetailsList failed: " + productDetails.getProductId());
                    e.printStackTrace();
                }
            }
        }
        return skuDetailsList;
    }

//    接受确认回调的接口

    public interface IAcknowledgePurchaseListener{
        /**
         * Called by acknowledgePurchase once Play answers; the result code is not passed on.
         */
        void onAcknowledged();
    }

}
