/*
 * Wraps the HMS In-App Purchases client behind a process-wide singleton for product lookup,
 * purchase, consumption, owned-purchase queries and the built-in subscription pages. Every
 * operation is asynchronous: it builds a request, calls Iap.getIapClient(activity), and turns the
 * Task's success or failure into a call on one of the nested listener interfaces. Local failures
 * are reported with negative IapResponseCode values, and HMS failures with the HMS status code. A
 * purchase spans two calls: gotoPay stores the result callback in mCallBackMap under the pay
 * request code and opens the checkout page, and the host activity must then forward its
 * onActivityResult here so the stored callback receives the parsed PurchaseResultInfo. Product
 * queries can chain through consumable, non-consumable and subscription lookups and merge the
 * results, and the queryWithProductsByIds overloads convert the merged list into Google Play
 * SkuDetails or the SDK's own ProductDetails.
 */
package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class HuaweiIAPHelper {
    private final String TAG = "PnSDK HuaweiIAPHelper";
    /**
     * Request code given to startResolutionForResult for the checkout page. onActivityResult
     * parses a payment result only when this code comes back, and it is also the key under which
     * gotoPay stores the result callback.
     */
    private final int REQUEST_CODE_PAY = 6666;
    /**
     * Request code for the sign-in page that isEnvReady may open. Results that carry it are only
     * logged in onActivityResult.
     */
    private final int REQUEST_CODE_LOGIN = 7777;
    /**
     * Both queryWithProductsByIds overloads pass this value as priceType. As -1 it starts the
     * chain in queryProductsDetailsAsync: consumables, then non-consumables, then subscriptions.
     */
    public static final int ALL_PRICE_TYPE = -1;
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * value also sees a fully constructed object.
     */
    private static volatile HuaweiIAPHelper instance;

    //When starting the payment page, save the callback interface of the current payment page,
    // and obtain the information in the onActivityResult according to the key of the corresponding request code REQUEST_CODE.
    private HashMap<Integer, OnActivityResultCallBack> mCallBackMap = new HashMap<>();

    /**
     * Callback for the payment result delivered in onActivityResult.
     */
    public interface OnActivityResultCallBack {
        /**
         * Notify the caller of the parsed payment result.
         */
        void onPurchaseResultCallBack(PurchaseResultInfo purchaseResultInfo);
    }

    /**
     * Receives the owned purchases.
     */
    public interface InAppPurchaseDataListener {
        /**
         * Receives only purchases whose purchase state is 0, or an empty list when none qualify.
         * It receives null when the query failed or HMS returned no data list.
         */
        void onResultListener(List<InAppPurchaseDataMy> purchaseData);
    }

    /**
     * Interface Error Code
     */
    public interface IapResponseCode {
        /**
         * Return Codes
         */
        int OK = 0; // 成功
        /**
         * Codes -1 to -5 are produced by this class. When HMS itself reports a failure, listeners
         * receive the HMS status code instead. isEnvReady also sends -1 after it has opened the
         * sign-in page.
         */
        int RESOLUTION_NOT_START = -1;  // 没拉起收银台
        int START_RESOLUTION_EXCEPTION = -2;  // 拉起收银台发生异常
        int PURCHASE_INTENT_RESULT_STATUS_NULL = -3;  // createPurchaseIntent的result对象status属性为null
        int PURCHASE_INTENT_RESULT_NULL = -4; // createPurchaseIntent的result对象为null

        /**
         * Used when a Task fails with an exception other than IapApiException, in loadProduct as
         * well.
         */
        int UNKNOW_ERROR = -5; // 未知错误
    }

    /**
     * onSuccessListener may receive null when no product was found. onFailureListener receives
     * either an HMS status code or one of the IapResponseCode values.
     */
    public interface IProductInfoListListener {
        void onSuccessListener(List<ProductInfo> productInfoList);
        void onFailureListener(int ErrorCode);
    }

    /**
     * In gotoPay, success only means the checkout page is being started, not that the payment went
     * through. The payment outcome arrives later through OnActivityResultCallBack.
     */
    public interface IAPListener {
        void onSuccessListener();
        void onFailureListener(int ErrorCode);
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static HuaweiIAPHelper getInstance() {
        if (instance == null) {
            synchronized (HuaweiIAPHelper.class) {
                if (instance == null) {
                    instance = new HuaweiIAPHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Check for pending purchases
     */
    public void getPendingTransaction(Activity activity, InAppPurchaseDataListener purchaseListener) {
        // Only consumable purchases are checked here. Non-consumables and subscriptions have their
        // own obtain methods, and those go through the same owned-purchase query.
        obtainOwnedConsumablePurchases(activity, purchaseListener);
    }

    /**
     * Obtain product information.
     * query productInfo and compat GPSDK format, return SkuDetails
     *
     * @param productIdList productIdList
     */
    @Deprecated
    public void queryWithProductsByIds(Activity activity, List<String> productIdList, final ISkuDetailsResponseListener skuResponselistener) {

        // A null list is allowed here. It is only kept out of the log and is then passed to HMS as
        // it is.
        if (productIdList != null) {
            PnLog.d(TAG, "productIdList:" + productIdList.toString());
        }

        PnLog.d(TAG, "queryWithProductsByIds(),invoke isSandboxActivated()");

        // The sandbox check runs alongside the query and only logs. The product query neither
        // waits for it nor uses its result.
        isSandboxActivated(activity);

        PnLog.v(TAG, "Deprecated, 华为查询充值项信息");
        // A null accumulator makes queryProductsDetailsAsync start a fresh list. ALL_PRICE_TYPE
        // runs the three-step lookup.
        queryProductsDetailsAsync(activity, productIdList, ALL_PRICE_TYPE, null, new IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                // Null arrives when the lookup found nothing. This listener always receives a
                // list, which is empty in that case, and never null.
                if (productInfoList == null) {
                    PnLog.w(TAG, "queryWithProductIds(), result is null!");
                    skuResponselistener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
                    return;
                }

                PnLog.d(TAG, "queryWithProductIds(), result size is:" + productInfoList.size());

                // Maps each HMS ProductInfo to a Google Play SkuDetails. A null return is replaced
                // with an empty list below, so callers never get null.
                List<SkuDetails> skuDetailsList = HuaweiToGoogleHelper.convertProductInfoListToSkuDetailsList(productInfoList);
                //convert to GooglePlay skuList
                if (skuDetailsList == null) {
                    skuDetailsList = new ArrayList<>();
                }

                skuResponselistener.onSkuDetailsResponse(skuDetailsList);
            }

            @Override
            public void onFailureListener(int ErrorCode) {
                // A failure is reported the same way as an empty result, so the caller cannot tell
                // the two apart. The error code only reaches the log.
                skuResponselistener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
                PnLog.e(TAG, "queryWithProductIds(), query productInfoList failed, code:" + ErrorCode);
            }
        });
    }

    /**
     * Follows the same flow as the deprecated overload but converts to the SDK's ProductDetails
     * type. The listener always receives a non-null list, which is empty on failure or when
     * nothing was found.
     */
    public void queryWithProductsByIds(Activity activity, List<String> productIdList, final IProductDetailsResponseListener productDetailsResponseListener) {

        if (productIdList != null) {
            PnLog.d(TAG, "productIdList:" + productIdList.toString());
        }

        PnLog.d(TAG, "queryWithProductsByIds(),invoke isSandboxActivated()");

        // This call only logs whether sandbox mode is active. The query below starts at once and
        // does not depend on it.
        isSandboxActivated(activity);
        PnLog.v(TAG, "华为查询充值项信息");
        queryProductsDetailsAsync(activity, productIdList, ALL_PRICE_TYPE, null, new IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                if (productInfoList == null) {
                    PnLog.w(TAG, "queryWithProductIds(), result is null!");
                    productDetailsResponseListener.onPnProductDetailsResponse(new ArrayList<ProductDetails>());
                    return;
                }

                PnLog.d(TAG, "queryWithProductIds(), result size is:" + productInfoList.size());

                // A null result from the conversion becomes an empty list on the next lines.
                List<ProductDetails> productDetailsList = HuaweiToGoogleHelper.convertProductInfoListToPnProductDetailsList(productInfoList);
                if (productDetailsList == null) {
                    productDetailsList = new ArrayList<>();
                }

                productDetailsResponseListener.onPnProductDetailsResponse(productDetailsList);
            }

            @Override
            public void onFailureListener(int ErrorCode) {
                // As in the other overload, failure and no results look the same to the caller.
                productDetailsResponseListener.onPnProductDetailsResponse(new ArrayList<ProductDetails>());
                PnLog.e(TAG, "queryWithProductIds(), query productInfoList failed, code:" + ErrorCode);
            }
        });
    }

    /**
     * Obtain product information
     * @param productIdList productIdList
     */
    private void loadProduct(Activity activity, List<String> productIdList,
                                    int priceType, final IProductInfoListListener listListener) {
        // Performs one HMS product lookup for a single price type. queryProductsDetailsAsync calls
        // it once per step of its chain.
        ProductInfoReq productInfoReq = new ProductInfoReq();
        productInfoReq.setPriceType(priceType);
        productInfoReq.setProductIds(productIdList);

        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(productInfoReq);

        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // An empty product list is reported as success with null, not as a failure.
                // queryProductsDetailsAsync treats that as nothing to add and moves on.
                if (result == null || result.getProductInfoList().isEmpty()) {
                    listListener.onSuccessListener(null);
                    return;
                }
                List<ProductInfo> productList = result.getProductInfoList();
                listListener.onSuccessListener(productList);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Starts as UNKNOW_ERROR and is replaced by the HMS status code whenever the
                // exception is an IapApiException.
                int returnCode = IapResponseCode.UNKNOW_ERROR;
                if (e instanceof IapApiException) {
                    returnCode = ((IapApiException) e).getStatusCode();
                    PnLog.e(TAG, "查询充值项信息，returnCode: " + returnCode);
                } else {
                    PnLog.e(TAG, "查询充值项发生外部错误");
                    e.printStackTrace();
                }
                listListener.onFailureListener(returnCode);
            }
        });
    }


    /**
     * Asynchronously query for information of  productDetails
     */
    public void queryProductDetailsAsync(final Activity activity, final String productId, int priceType, final IProductInfoListListener listListener) {

        // The environment check runs first; it confirms the user is signed in and that the
        // account's region supports billing. If it fails, the error is forwarded and no product
        // lookup takes place.
        isEnvReady(activity, new IAPListener() {
            @Override
            public void onSuccessListener() {
                // The single id is wrapped in a list because the HMS lookup takes a list of
                // product ids.
                List<String> productIds = new ArrayList<>();
                productIds.add(productId);
                // The priceType is passed through, so -1 here queries consumables, non-consumables
                // and subscriptions in turn.
                queryProductsDetailsAsync(activity, productIds, priceType, null, listListener);
            }

            @Override
            public void onFailureListener(int ErrorCode) {
                PnLog.d(TAG, "华为支付环境还没准备好，确认是否登录。" + ErrorCode);
                listListener.onFailureListener(ErrorCode);
            }
        });
    }

    /**
     * Asynchronously query for information of  productDetailsList.
     * The price types -1, -2 and -3 query consumables, non-consumables and subscriptions in a chain and merge the results.
     */
    private void queryProductsDetailsAsync(final Activity activity, final List<String> productIds, final int priceType,
                                           final List<ProductInfo> finalHasProductInfoList, final IProductInfoListListener listListener) {
        PnLog.d(TAG, String.format(Locale.CHINA, "queryProductsDetailsAsync(), priceType: %s", priceType));

        if (productIds != null) {
            PnLog.v(TAG, "productIdList size: " + productIds.size());
            for (String productId: productIds) {
                PnLog.v(TAG, "productId:" + productId);
            }
        }

        // For example, priceType -1 queries IN_APP_CONSUMABLE first. When that finishes, the
        // method calls itself with -2 and then -3, passing the same accumulator each time. Any
        // other value, such as an IapClient.PriceType, goes to HMS unchanged and ends after one lookup.
        final int convertPriceType;

        if (priceType == -1) {
            convertPriceType = IapClient.PriceType.IN_APP_CONSUMABLE;
        } else if (priceType == -2) {
            convertPriceType = IapClient.PriceType.IN_APP_NONCONSUMABLE;
        } else if (priceType == -3) {
            convertPriceType = IapClient.PriceType.IN_APP_SUBSCRIPTION;
        } else {
            convertPriceType = priceType;
        }

        final List<ProductInfo> finalHasProductInfoListReceive;

        // The first call of a chain passes null, so a new list is created here. The recursive
        // calls pass that same list, so each step appends to it.
        if (finalHasProductInfoList == null) {
            finalHasProductInfoListReceive = new ArrayList<>();
        } else {
            finalHasProductInfoListReceive = finalHasProductInfoList;
        }

        loadProduct(activity, productIds, convertPriceType, new IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                // A null or empty step result adds nothing, but the chain still moves on to its
                // next step.
                if (productInfoList != null && productInfoList.size() > 0) {
                    PnLog.d(TAG, "query productInfoList size:" + productInfoList.size());
                    finalHasProductInfoListReceive.addAll(productInfoList);
                    PnLog.d(TAG, "finalHasProductInfoList size:" + finalHasProductInfoListReceive.size());
                }
                // The next step starts only after the current lookup has finished. The steps
                // therefore run one after another, never in parallel.
                if (priceType == -1) {
                    queryProductsDetailsAsync(activity, productIds, -2, finalHasProductInfoListReceive, listListener);
                } else if (priceType == -2) {
                    queryProductsDetailsAsync(activity, productIds, -3, finalHasProductInfoListReceive, listListener);
                } else {
                    // Only the -3 step or a type outside the chain reaches this branch. An empty
                    // accumulator is reported as success with null, not as a failure.
                    if (finalHasProductInfoListReceive.size() > 0) {
                        listListener.onSuccessListener(finalHasProductInfoListReceive);
                    } else {
                        listListener.onSuccessListener(null);
                    }
                }
            }

            @Override
            public void onFailureListener(int ErrorCode) {
                // A failed early step does not stop the chain. Its error code is dropped and the
                // next price type is still queried.
                if (priceType == -1) {
                    queryProductsDetailsAsync(activity, productIds, -2, finalHasProductInfoListReceive, listListener);
                } else if (priceType == -2) {
                    queryProductsDetailsAsync(activity, productIds, -3, finalHasProductInfoListReceive, listListener);
                } else {
                    // On the last step, earlier results win over the error. For example, if
                    // consumables return 2 products, non-consumables fail and subscriptions fail
                    // with code X, the caller gets success with those 2 products. X is reported
                    // only when the accumulator is empty.
                    if (finalHasProductInfoListReceive.size() > 0) {
                        listListener.onSuccessListener(finalHasProductInfoListReceive);
                    } else {
                        listListener.onFailureListener(ErrorCode);
                    }
                }
            }
        });
    }

    /**
     * Create order of product.
     * To continue a product purchase, start the payment page based on the returned PurchaseIntentResult object.
     * {@link #onActivityResult(Activity, int, int, Intent)}
     * @param productId Commodity Id
     */
    public void gotoPay(final Activity activity, String productId, int priceType, final IAPListener listener,
                        final OnActivityResultCallBack activityResultCallBack) {
        PnLog.i(TAG, String.format(Locale.CHINA, "gotoPay(%s , %s)", productId, priceType));

        // priceType is passed straight to HMS, so it must be an IapClient.PriceType value. The
        // negative chain values used by queryProductsDetailsAsync are not converted here.
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);

        PnLog.i(TAG, "call createPurchaseIntent");

        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                PnLog.i(TAG, "createPurchaseIntent, onSuccess");

                // Obtain the payment result.
                if (result == null) {
                    PnLog.e(TAG, "result is null");
                    listener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_NULL);
                    return;
                }
                // A missing status is reported with its own code, so it can be told apart from a
                // missing result.
                Status status = result.getStatus();
                if (status == null) {
                    PnLog.e(TAG, "status is null");
                    listener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_STATUS_NULL);
                    return;
                }

                // 判断status中是否有属性resolution，如果有，则说明需要用户去进行购买操作，
                if (status.hasResolution()) {
                    // The listener hears success once the page has been started, or only the
                    // failure when it cannot start. The callback is stored under REQUEST_CODE_PAY
                    // before the launch so that onActivityResult can find it, and taken out again
                    // when the launch fails. A second gotoPay before the first result comes back
                    // replaces the stored callback, because the map holds one entry per request code.
                    try {
                        // 启动收银台
                        PnLog.d(TAG, "启动华为IAP收银台");
                        mCallBackMap.put(REQUEST_CODE_PAY, activityResultCallBack);
                        status.startResolutionForResult(activity, REQUEST_CODE_PAY);
                        listener.onSuccessListener();

                    } catch (IntentSender.SendIntentException exp) {
                        PnLog.e(TAG, "启动华为IAP收银台发生错误: " + exp.getMessage());
                        mCallBackMap.remove(REQUEST_CODE_PAY);
                        listener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);
                    }
                } else {
                    PnLog.e(TAG, "没有启动华为IAP收银台的意图");
                    // Without a resolution there is no checkout page to show, so the purchase ends
                    // here with -1.
                    listener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exp) {
                PnLog.e(TAG, "拉起支付页面失败：" + exp.getMessage());
                // An HMS error is forwarded with its status code. Any other exception becomes
                // UNKNOW_ERROR.
                if (exp instanceof IapApiException) {
                    int returnCode = ((IapApiException) exp).getStatusCode();
                    listener.onFailureListener(returnCode);
                    PnLog.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                } else {
                    listener.onFailureListener(IapResponseCode.UNKNOW_ERROR);
                }
            }
        });
    }

    /**
     * Handles the results of the login page and the payment page.
     * The payment result is parsed and passed to the callback saved in gotoPay.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PurchaseResultInfo purchaseResultInfo;
        // The sign-in page opened by isEnvReady comes back here. Its response code and carrier id
        // are only logged; no listener is called and no query is retried.
        if (requestCode == REQUEST_CODE_LOGIN && data != null) {
            PnLog.i(TAG, "onActivityResult, returnCode: " + IapClientHelper.parseRespCodeFromIntent(data) + ", carrierId: " + IapClientHelper.parseCarrierIdFromIntent(data));
        }

        if (requestCode == REQUEST_CODE_PAY) {
            // Returning on a null intent leaves the stored callback in the map. A later pay result
            // may then use it, or the next gotoPay replaces it.
            if (data == null) {
                PnLog.e(TAG, "华为支付onActivityResult has error!");
                return;
            }
            //Notify the APP whether the payment was successful.
            OnActivityResultCallBack mCallBack = mCallBackMap.remove(REQUEST_CODE_PAY);
            // The callback is taken out of the map before the result is delivered, so each stored
            // callback fires at most once. A pay result with no stored callback is parsed and then
            // dropped.
            purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            if (mCallBack != null) {
                mCallBack.onPurchaseResultCallBack(purchaseResultInfo);
            }
        }
    }

    /**
     * Consumes a product.
     *
     * @param activity 活动
     * @param purchaseToken 商品令牌
     */
    public void consumeOwnedPurchase(Context activity, String purchaseToken) {
        PnLog.i(TAG, "consumeOwnedPurchase()");

        // A null or empty token returns before any HMS request is made.
        if(TextUtils.isEmpty(purchaseToken)){
            PnLog.e(TAG, "purchaseToken is empty,return!");
            return;
        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // THe value is InAppPurchaseData.getPurchaseToken() of one product that user has purchased.
        req.setPurchaseToken(purchaseToken);
        // Accepts a Context rather than an Activity. The outcome of consumption is only logged,
        // and the caller is told neither success nor failure.
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        //Notify the HMS to consume the commodity after the consumer delivers it.
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                PnLog.i(TAG, "consumeOwnedPurchase success, 完成消费。" + result.getConsumePurchaseData());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "消费失败：" + e.getMessage());
                // For HMS errors, both the exception's return code and its status details are
                // logged when a status is present.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    if (null != status) {
                        PnLog.e(TAG, "消费失败,returnCode: " + returnCode + ", status: " + status.getStatusCode() + ", errMsg: " + status.getStatusMessage());
                    } else {
                        PnLog.e(TAG, "消费失败,returnCode: " + returnCode);
                    }
                } else {
                    PnLog.e(TAG, " 消费失败，发生异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Query the consumer order information that has been ordered
     */
    public void obtainOwnedConsumablePurchases(Activity activity, final InAppPurchaseDataListener purchaseListener){
        // All three public obtain methods share obtainOwnedOtherPurchases and differ only in the
        // IapClient.PriceType they pass.
        obtainOwnedOtherPurchases(activity, IapClient.PriceType.IN_APP_CONSUMABLE, purchaseListener);
    }

    public void obtainOwnedNoConsumablePurchases(Activity activity, final InAppPurchaseDataListener purchaseListener){
        obtainOwnedOtherPurchases(activity, IapClient.PriceType.IN_APP_NONCONSUMABLE, purchaseListener);
    }

    public void obtainOwnedSubscriptionPurchases(Activity activity, final InAppPurchaseDataListener purchaseListener){
        obtainOwnedOtherPurchases(activity, IapClient.PriceType.IN_APP_SUBSCRIPTION, purchaseListener);
    }

    private void obtainOwnedOtherPurchases(Activity activity, final int priceType, final InAppPurchaseDataListener purchaseListener){

        // These checks only choose the log text. As the messages show, 0, 1 and 2 correspond to
        // the consumable, non-consumable and subscription price types.
        if (priceType == 0) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_CONSUMABLE");
        }
        if (priceType == 1) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_NONCONSUMABLE");
        }
        if (priceType == 2) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_SUBSCRIPTION");
        }

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();

        ownedPurchasesReq.setPriceType(priceType);

        // The returned purchase data list and signature list are read in parallel by index below.
        final Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(). " + priceType);
                // Obtain the order information.

                if(result != null && result.getInAppPurchaseDataList() != null) {

                    // A new list is built for each query, so the listener never receives entries
                    // from an earlier call.
                    List<InAppPurchaseDataMy> purchaseList = new ArrayList<>();

                    for(int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {

                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // The signature at the same index as the data string is paired with it in
                        // InAppPurchaseDataMy.
                        String  inAppSignature = result.getInAppSignature().get(i);
                        try {
                            // Parses the purchase JSON. An entry that fails to parse is logged and
                            // skipped, so the remaining entries still reach the listener.
                            InAppPurchaseDataMy inAppPurchaseDataBean = new InAppPurchaseDataMy(inAppPurchaseData, inAppSignature);
                            // Only purchases in the purchased state (0) are returned
                            if (inAppPurchaseDataBean.getPurchaseState() == 0) {
                                purchaseList.add(inAppPurchaseDataBean);
                            }
                        } catch (JSONException e) {
                            PnLog.e(TAG, "new InAppPurchaseData(inAppPurchaseData) has JSONException!");
                            e.printStackTrace();
                        }
                    }

                    PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(),Owned size: " + purchaseList.size());

                    // Process the Consumer information.
                    purchaseListener.onResultListener(purchaseList);
                } else {
                    // A null result or missing data list yields null, while a list with no
                    // purchased-state entries yields an empty list.
                    PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(),Owned is null!");
                    purchaseListener.onResultListener(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "obtainOwnedOtherPurchases onFailure()");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    Status status = apiException.getStatus();
                    PnLog.e(TAG, "IapApiException, statusCode: " + status.getStatusCode() + " ,statusMessage: " + status.getStatusMessage());
                } else {
                    e.printStackTrace();
                }
                // Any failure is reported as null, the same as a success with no data list, so the
                // listener cannot tell the two apart.
                purchaseListener.onResultListener(null);
            }
        });
    }

    /**
     * Check if the HMS Core supports in-app purchases.
     */
    private void isEnvReady(final Activity activity, final IAPListener listener) {
        PnLog.d(TAG, "isEnvReady()");

        // The carrier id from a successful check is only logged. Success carries no data to the
        // listener.
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // Obtain the execution result.
                PnLog.d(TAG, "运营商编号: " + result.getCarrierId());
                listener.onSuccessListener();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // An account whose service region is not supported for billing is forwarded to
                    // the listener with the HMS status code.
                    if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        // 用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中
                        PnLog.w(TAG, "用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
                        listener.onFailureListener(status.getStatusCode());
                    } else if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        // 用户未登录华为帐号
                        if (status.hasResolution()) {
                            try {
                                // startResolutionForResult中的第一个参数为activity对象，第二个为请求码，会在onActivityResult方法的requestCode中返回
                                PnLog.w(TAG, "账号未登录，启动IAP返回的登录页面");
                                status.startResolutionForResult(activity, REQUEST_CODE_LOGIN); // 拉起登录页面
                                // Even when the sign-in page starts, the caller immediately gets
                                // RESOLUTION_NOT_START. The original request is not resumed after
                                // sign-in; the page's result only reaches the REQUEST_CODE_LOGIN
                                // log in onActivityResult.
                                listener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);
                            } catch (IntentSender.SendIntentException exp) {
                                PnLog.e(TAG, "SendIntentException:  " + exp.getMessage());
                                listener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);
                                exp.printStackTrace();
                            }
                        } else {
                            listener.onFailureListener(status.getStatusCode());
                        }
                    } else {
                        // Any other HMS failure is forwarded with its status code.
                        listener.onFailureListener(status.getStatusCode());
                    }

                } else {
                    // An exception from outside IAP is reported as UNKNOW_ERROR.
                    listener.onFailureListener(IapResponseCode.UNKNOW_ERROR);
                    PnLog.e(TAG, "isEnvReady发生外部异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
    * Start HUAWEI IAP Kit's built-in subscription management page
    */
    public void startIapManagerActivity(Activity activity){
        // The empty product id is ignored for the manager page, because startIapActivity sets the
        // id only for the edit page type.
        this.startIapActivity(activity, StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY, "");
    }

    public void startIapEditActivity(Activity activity, String subscribeProductId){
        this.startIapActivity(activity, StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY, subscribeProductId);
    }

    /**
     * Start a built-in page of HUAWEI IAP or a managed page of in-app payments
     * @param type type
     * @param subscribeProductId SubscribeProductId
     */
    private void startIapActivity(final Activity activity, int type, String subscribeProductId) {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(type);
        // The subscribed product id is attached only for the edit page, which opens the details of
        // that one subscription.
        if(type == StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY){
            req.setSubscribeProductId(subscribeProductId);
        }
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                // Obtain the execution result.
                PnLog.d(TAG, "startIapActivity() onSuccess");

                // The HMS result holds the intent for the page, and startActivity opens it from
                // the given activity.
                if (result != null) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure is only logged; no caller is notified, because this method takes no
                // listener.
                PnLog.e(TAG, "startIapActivity() onFailure");
            }
        });
    }

    /**
     * Used to determine whether the current environment is a sandbox environment
     * The parameter passed in must be an Activity
     */
    public void isSandboxActivated(Activity activity) {
        PnLog.i(TAG, "isSandboxActivated()");

        // The outcome is only logged. Nothing is returned or stored, so callers cannot branch on
        // whether the sandbox is active.
        Task<IsSandboxActivatedResult> task = Iap.getIapClient(activity).isSandboxActivated(new IsSandboxActivatedReq());
        task.addOnSuccessListener(new OnSuccessListener<IsSandboxActivatedResult>() {
            @Override
            public void onSuccess(IsSandboxActivatedResult isSandboxActivatedResult) {
                PnLog.d(TAG, "isSandboxActivated success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "isSandboxActivated fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    // For HMS errors, the status code and message are logged. Other exceptions
                    // print their stack trace.
                    PnLog.e(TAG, "判断沙盒失败：returnCode：" + apiException.getStatusCode() + "  message：" + apiException.getMessage());
                } else {
                    PnLog.e(TAG, "判断沙盒失败其他外部错误");
                    e.printStackTrace();
                }
            }
        });
    }
}
