// Not an HMS class: the stand-in store behind the IapClient stand-in (HMS IAP is not served here).
// It keeps a product catalogue and the owned purchases, process-wide, and answers like a store
// whose customer has paid for nothing: owned purchases exist only when added (addOwnedPurchase)
// or when a checkout page answers paid. The checkout page (the Status resolution of
// createPurchaseIntent) cannot run on this host; whoever plays it answers through the result
// Intent's extras "returnCode" (0 = paid; none = cancelled), "inAppPurchaseData" and
// "inAppDataSignature". A paid answer leaves the purchase owned until it is consumed.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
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

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandInIapClient implements IapClient {
    public static final String ACTION_CHECKOUT = "com.huawei.hms.iap.standin.CHECKOUT";

    private static final List<ProductInfo> catalogue = new ArrayList<>();
    // each entry: {priceType, purchase data, signature}
    private static final List<Object[]> owned = new ArrayList<>();

    /**
     * The context is ignored: every client shares the same static catalogue and owned lists.
     */
    StandInIapClient(Context context) {
    }

    public static synchronized void addProduct(ProductInfo product) {
        catalogue.add(product);
    }

    public static synchronized void addOwnedPurchase(int priceType, String purchaseData, String signature) {
        owned.add(new Object[]{priceType, purchaseData, signature});
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
    }

    private static <T> Task<T> fail(int code, String message) {
        return Task.forException(new IapApiException(new Status(code, message)));
    }

    private static String tokenOf(String purchaseData) {
        try {
            return new InAppPurchaseData(purchaseData).getPurchaseToken();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        // Always ready with an empty carrier id, whereas HMS fails with ORDER_HWID_NOT_LOGIN when
        // no HUAWEI ID is signed in.
        return Task.forResult(new IsEnvReadyResult(""));
    }

    @Override
    public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
        return Task.forResult(new IsSandboxActivatedResult());
    }

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        if (req.getProductIds() == null || req.getProductIds().isEmpty()) {
            return fail(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "productIds is empty");
        }
        List<ProductInfo> found = new ArrayList<>();
        synchronized (StandInIapClient.class) {
            for (ProductInfo p : catalogue) {
                if (p.getPriceType() == req.getPriceType() && req.getProductIds().contains(p.getProductId())) {
                    found.add(p);
                }
            }
        }
        return Task.forResult(new ProductInfoResult(found));
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (StandInIapClient.class) {
            for (Object[] o : owned) {
                try {
                    if (new InAppPurchaseData((String) o[1]).getProductId().equals(req.getProductId())) {
                        return fail(OrderStatusCode.ORDER_PRODUCT_OWNED, "product already owned");
                    }
                } catch (JSONException ignored) {
                }
            }
            for (ProductInfo p : catalogue) {
                if (p.getProductId().equals(req.getProductId()) && p.getPriceType() == req.getPriceType()) {
                    Intent checkout = new Intent(ACTION_CHECKOUT)
                            .putExtra("productId", req.getProductId())
                            .putExtra("priceType", req.getPriceType());
                    return Task.forResult(new PurchaseIntentResult(new Status(0, "success", checkout)));
                }
            }
        }
        return fail(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "product not found");
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        int code = IapClientHelper.parseRespCodeFromIntent(data);
        if (code != OrderStatusCode.ORDER_STATE_SUCCESS) {
            return new PurchaseResultInfo(code, null, null);
        }
        String purchaseData = data.getStringExtra("inAppPurchaseData");
        String signature = data.getStringExtra("inAppDataSignature");
        int priceType = IapClient.PriceType.IN_APP_CONSUMABLE;
        try {
            priceType = new org.json.JSONObject(purchaseData).optInt("kind", priceType);
        } catch (JSONException | NullPointerException e) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_PARAM_ERROR, null, null);
        }
        // HMS only parses the result, but this also marks the paid purchase as owned, taking its
        // price type from the JSON's "kind" (consumable when absent).
        addOwnedPurchase(priceType, purchaseData, signature);
        return new PurchaseResultInfo(code, purchaseData, signature);
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (StandInIapClient.class) {
            for (Iterator<Object[]> it = owned.iterator(); it.hasNext(); ) {
                Object[] o = it.next();
                if ((int) o[0] == IapClient.PriceType.IN_APP_CONSUMABLE && tokenOf((String) o[1]).equals(req.getPurchaseToken())) {
                    it.remove();
                    return Task.forResult(new ConsumeOwnedPurchaseResult((String) o[1]));
                }
            }
        }
        return fail(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "product not owned");
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (StandInIapClient.class) {
            for (Object[] o : owned) {
                // All matches come back in one list with no continuation token, unlike HMS's paged
                // owned-purchase results.
                if ((int) o[0] == req.getPriceType()) {
                    data.add((String) o[1]);
                    signatures.add((String) o[2]);
                }
            }
        }
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }

    @Override
    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        // The subscription page cannot open on this host, so the Intent only names it and carries
        // the request's type and product id.
        Intent intent = new Intent("com.huawei.hms.iap.standin.SUBSCRIPTIONS")
                .putExtra("type", req.getType())
                .putExtra("subscribeProductId", req.getSubscribeProductId());
        return Task.forResult(new StartIapActivityResult(intent));
    }
}
