/*
 * Before each test, stocks StandInIapClient with gold as price type 0 and vip as type 2, and makes
 * the app report the Huawei channel flag that isHarmonyOS reads. Bridge calls go through the
 * payment.html page that openPaymentPage opens. The store's checkout and sign-in screens are
 * started for result and answered with receiveResult. PageWebView.idle then runs the posted reply
 * before lastReply reads it. The SDK queries hand their answers to listeners, which the tests read
 * straight after each call.
 */
package com.pn.sdk.huawei;

import static com.pn.sdk.billing.PageWebView.broadcasts;
import static com.pn.sdk.billing.PageWebView.call;
import static com.pn.sdk.billing.PageWebView.lastReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.StandInIapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.PageWebView;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Payments, queries and sign-in on a device seen as HarmonyOS (a Huawei-channel build with HMS
 * present). The HMS store stand-in answers unpaid; its checkout and sign-in pages are played here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class HuaweiBillingTest {
    /**
     * Store purchase data for a paid gold order, HW.1 with token htok1, used both as the checkout
     * answer and as an owned purchase.
     */
    private static final String GOLD_PAID = "{\"productId\":\"gold\",\"orderId\":\"HW.1\",\"purchaseToken\":\"htok1\",\"purchaseState\":0,\"kind\":0}";
    private Activity game;

    @Before
    public void setUp() {
        // Only the channel string resource returns true; everything else comes from the real
        // application.
        PnApplication.mPnApplication = PageWebView.withString(R.string.pn_huawei_channnel, "true");
        PnApplication.tempCache.put("privateSigned", "true");
        // lastClick is static; zeroing it keeps an earlier test's call from holding back this
        // test's first bridge call.
        PnUtils.lastClick = 0;
        // Clears JsApi's record of processed transaction ids, so each test starts with none
        // recorded.
        JsApi.clearProcessedTransactionIds();
        StandInIapClient.reset();
        // The arguments are id, price type, store price text, micros, currency, title and
        // description; the queries below show type 0 read as inapp and type 2 as subs.
        StandInIapClient.addProduct(new ProductInfo("gold", 0, "US$0.99", 990000, "USD", "Gold", "100 gold"));
        StandInIapClient.addProduct(new ProductInfo("vip", 2, "US$4.99", 4990000, "USD", "VIP", "a month"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Robolectric records the started PnMainActivity intent without launching it, so the activity
     * is built here from that intent and the looper is idled so the page load is processed.
     */
    private PnMainActivity openPaymentPage() {
        PnSDK.payWithProductID(game, "gold", "s1", "n1", new HashMap<>());
        PnMainActivity main = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        PageWebView.idle();
        return main;
    }

    @Test
    public void harmonyOsIsAHuaweiChannelBuildWithHms() {
        // True only while the app's resources give the channel flag as true; with the plain
        // application it is false, and setUp puts the flagged app back for the next test.
        assertTrue(HuaweiHelper.isHarmonyOS());
        PnApplication.mPnApplication = RuntimeEnvironment.getApplication();
        assertFalse(HuaweiHelper.isHarmonyOS());
    }

    @Test
    public void payThroughTheBridge() throws Exception {
        PnMainActivity main = openPaymentPage();
        WebView page = PageWebView.page("payment.html");

        JSONObject product = call(page, "{\"method\":\"getProduct\",\"productid\":\"gold\",\"promiseId\":\"p1\"}").getJSONObject("result");
        assertEquals("gold", product.getString("productid"));
        assertEquals("USD", product.getString("currency"));
        // 0.99 comes from the product's 990000 micros.
        assertEquals(0.99, product.getDouble("price"), 1e-6);

        // the checkout page, played here, answers paid
        call(page, "{\"method\":\"pay\",\"productid\":\"gold\",\"data\":\"{}\",\"promiseId\":\"p2\"}");
        ShadowActivity.IntentForResult checkout = shadowOf(main).getNextStartedActivityForResult();
        // The checkout screen is started for result with request code 6666.
        assertEquals(6666, checkout.requestCode);
        // returnCode 0 with purchase data and a signature is the paid answer.
        shadowOf(main).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", GOLD_PAID).putExtra("inAppDataSignature", "hsig1"));
        PageWebView.idle();
        JSONObject result = lastReply(page).getJSONObject("result");
        assertEquals("gold", result.getString("productid"));
        assertEquals("HW.1", result.getString("transactionid"));
        assertEquals("htok1", result.getString("purchasetoken"));
        // receipt is itself JSON text, and it carries the store signature under
        // INAPP_DATA_SIGNATURE.
        assertEquals("hsig1", new JSONObject(result.getString("receipt")).getString("INAPP_DATA_SIGNATURE"));

        // The paid purchase stays pending until finishTransaction consumes it.
        JSONArray pending = call(page, "{\"method\":\"getPendingTransactions\",\"promiseId\":\"p3\"}").getJSONArray("result");
        assertEquals(1, pending.length());
        assertEquals("HW.1", pending.getJSONObject(0).getString("transactionid"));

        // finishTransaction consumes it: nothing is pending any more
        call(page, "{\"method\":\"finishTransaction\",\"productid\":\"gold\",\"purchasetoken\":\"htok1\","
                + "\"transactionid\":\"HW.1\",\"price\":\"0.99\",\"currency\":\"USD\",\"sum\":\"\",\"promiseId\":\"\"}");
        // A reply with no result means nothing is pending.
        assertFalse(call(page, "{\"method\":\"getPendingTransaction\",\"promiseId\":\"p4\"}").has("result"));

        // unpaid: the checkout page is left, and the page gets the store's return code
        call(page, "{\"method\":\"pay\",\"productid\":\"gold\",\"data\":\"{}\",\"promiseId\":\"p5\"}");
        checkout = shadowOf(main).getNextStartedActivityForResult();
        // RESULT_CANCELED with an empty intent is the unpaid answer.
        shadowOf(main).receiveResult(checkout.intent, Activity.RESULT_CANCELED, new Intent());
        PageWebView.idle();
        JSONObject reply = lastReply(page);
        assertEquals("p5", reply.getString("promiseId"));
        assertFalse(reply.has("result"));
        assertEquals("60000", reply.getString("error"));
    }

    @Test
    public void payForAProductTheStoreDoesNotSellAnswersNothing() throws Exception {
        openPaymentPage();
        // nope is not stocked, so the pay call is answered at once with its promiseId and no
        // result.
        JSONObject reply = call(PageWebView.page("payment.html"), "{\"method\":\"pay\",\"productid\":\"nope\",\"data\":\"{}\",\"promiseId\":\"p6\"}");
        assertEquals("p6", reply.getString("promiseId"));
        assertFalse(reply.has("result"));
    }

    @Test
    public void queryWithProductsFindsEveryPriceType() {
        final List<List<ProductDetails>> answers = new ArrayList<>();
        // The cast picks the IProductDetailsResponseListener overload, since a bare method
        // reference fits both listener types.
        PnSDK.queryWithProducts(game, Arrays.asList("gold", "vip", "nope"), (IProductDetailsResponseListener) answers::add);
        List<ProductDetails> found = answers.get(0);
        // nope is left out, and the rest keep the order they were requested in.
        assertEquals(2, found.size());
        ProductDetails gold = found.get(0);
        assertEquals("gold", gold.getProductId());
        assertEquals("inapp", gold.getProductType());
        // The display price is rebuilt from micros and currency, giving $0.99 rather than the
        // store's US$0.99 text.
        assertEquals("$0.99", gold.getDisplayPrice());
        assertEquals(0.99, gold.getPrice(), 1e-9);
        assertEquals("$", gold.getPriceSymbol());
        assertEquals(990000, gold.getPriceAmountMicros());
        assertEquals("Gold", gold.getTitle());
        assertEquals("subs", found.get(1).getProductType());
        assertEquals("$4.99", found.get(1).getDisplayPrice());

        final List<List<SkuDetails>> skus = new ArrayList<>();
        // The SkuDetails form keeps the store's own price text, US$4.99, as the next asserts show.
        PnSDK.queryWithProducts(game, Arrays.asList("gold", "vip"), (ISkuDetailsResponseListener) skus::add);
        assertEquals("gold", skus.get(0).get(0).getSku());
        assertEquals("inapp", skus.get(0).get(0).getType());
        assertEquals("US$4.99", skus.get(0).get(1).getPrice());
        assertEquals("subs", skus.get(0).get(1).getType());
    }

    @Test
    public void subscriptionQueriesAnswerTheValidOnesAsPlayPurchases() {
        // Both owned purchases are type 2; only vip is flagged subIsvalid true.
        StandInIapClient.addOwnedPurchase(2, "{\"productId\":\"vip\",\"orderId\":\"HW.9\",\"purchaseToken\":\"vtok\","
                + "\"purchaseState\":0,\"subIsvalid\":true,\"autoRenewing\":true}", "vsig");
        StandInIapClient.addOwnedPurchase(2, "{\"productId\":\"old\",\"orderId\":\"HW.8\",\"purchaseToken\":\"otok\","
                + "\"purchaseState\":0,\"subIsvalid\":false}", "osig");
        final List<Object> answers = new ArrayList<>();
        // Answers arrive in call order: the vip purchase, then null for the invalid old one, then
        // the list of valid subscriptions.
        PnSDK.querySubscription(game, "vip", answers::add);
        PnSDK.querySubscription(game, "old", answers::add);
        PnSDK.querySubscriptions(game, answers::add);

        Purchase vip = (Purchase) answers.get(0);
        assertEquals(Collections.singletonList("vip"), vip.getProducts());
        assertEquals("HW.9", vip.getOrderId());
        assertEquals("vtok", vip.getPurchaseToken());
        assertEquals("vsig", vip.getSignature());
        assertEquals(Purchase.PurchaseState.PURCHASED, vip.getPurchaseState());
        // vip comes back acknowledged, although its data holds no acknowledged field.
        assertTrue(vip.isAcknowledged());
        assertTrue(vip.isAutoRenewing());
        assertNull(answers.get(1));
        List<?> valid = (List<?>) answers.get(2);
        assertEquals(1, valid.size());
        assertEquals("HW.9", ((Purchase) valid.get(0)).getOrderId());
    }

    @Test
    public void queryPendingTransactionAsksForAnUnconsumedPurchase() {
        // An owned, unconsumed gold purchase of type 0.
        StandInIapClient.addOwnedPurchase(0, GOLD_PAID, "hsig1");
        PnSDK.queryPendingTransaction(game);
        List<Intent> sent = broadcasts("PnSDKRequestPaymentNotification");
        // One broadcast for the one pending purchase, carrying its product id.
        assertEquals(1, sent.size());
        assertEquals("gold", sent.get(0).getStringExtra("productid"));
    }

    @Test
    public void signInAndOutWithHuawei() throws Exception {
        PnMainActivity main = openPaymentPage();
        WebView page = PageWebView.page("payment.html");
        PnUtils.lastClick = 0; // past the bridge's 3-second gate, which the payment call started
        HuaweiLoginHelper.getInstance(main).SignInAuthorizationCode(main); // an earlier code sign-in
        // Takes the earlier code sign-in's screen off the list, so the next lookup returns the
        // screen that the login call starts.
        shadowOf(main).getNextStartedActivityForResult();
        call(page, "{\"method\":\"login\",\"provider\":\"huawei\",\"promiseId\":\"p7\"}");

        // the sign-in page, played here, answers with the account
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Request code 8888 with idToken set to true marks the ID-token sign-in.
        assertEquals(8888, signIn.requestCode);
        assertTrue(signIn.intent.getBooleanExtra("idToken", false));
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("openId", "hw-open-1").putExtra("idToken", "hw-id-token"));
        PageWebView.idle();
        JSONObject reply = lastReply(page);
        assertEquals("p7", reply.getString("promiseId"));
        assertEquals("hw-open-1", reply.getJSONObject("result").getString("openid"));
        assertEquals("hw-id-token", reply.getJSONObject("result").getString("idtoken"));
        // A successful sign-in stores loginType huawei.
        assertEquals("huawei", PnSP.get("loginType", ""));

        // signOut clears loginType and leaves no signed-in Huawei account.
        Api.getInstance().signOut(main);
        assertEquals("", PnSP.get("loginType", ""));
        assertNull(AccountAuthManager.getSignedInAccount());
    }
}
