/*
 * Exercises payments and product queries started both from PnSDK's entry points and from the
 * payment page's bridge. PageWebView is installed as a shadow for web views. Its helpers call a
 * page's bridge, run queued main-thread work, read the last promise reply and collect broadcasts
 * by action. openPaymentPage marks the user signed in, runs payWithProductID, launches the
 * resulting PnMainActivity and returns the payment page's web view. The tests then reach the
 * bridge's BillingManager by reflection to feed it purchase updates. setUp resets the static state
 * these calls read, so no test inherits sign-in, a current activity or processed transactions from
 * another.
 */
package com.pn.sdk;

import static com.pn.sdk.billing.PageWebView.broadcasts;
import static com.pn.sdk.billing.PageWebView.call;
import static com.pn.sdk.billing.PageWebView.idle;
import static com.pn.sdk.billing.PageWebView.lastReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.billing.PageWebView;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Google Play payments and queries from the SDK's entry points. Play's billing service is not on
 * this host: the real client answers BILLING_UNAVAILABLE, and the store's purchase sheet is played
 * by handing BillingManager a Purchase built from its JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class PnSDKBillingTest {
    private Activity game;

    @Before
    public void setUp() {
        PnApplication.mPnApplication = RuntimeEnvironment.getApplication();
        // Removing privateSigned makes each test start signed out. Clearing processed transaction
        // ids keeps earlier finishTransaction marks from changing whether a purchase counts as
        // new.
        PnApplication.tempCache.remove("privateSigned");
        PnApplication.currentActivity = null;
        PnUtils.lastClick = 0;
        JsApi.clearProcessedTransactionIds();
        // game is the caller of the SDK entry points. PnApplication.currentActivity stays null
        // unless a test sets it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Purchase paid(String orderId, String productId, String token) throws Exception {
        // Builds a paid purchase, purchaseState 0 and not yet acknowledged, from the JSON the
        // Purchase class parses. The signature is "sig-" plus the token, and the receipt check
        // later reads it back.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "sig-" + token);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones. setAccessible opens a private field such as the bridge's BillingManager.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private WebView openPaymentPage() {
        PnApplication.tempCache.put("privateSigned", "true");
        // payWithProductID must start PnMainActivity. Building the activity from that exact intent
        // is what opens the payment page.
        PnSDK.payWithProductID(game, "gold", "s1", "n1", new HashMap<>());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(PnMainActivity.class, started).setup();
        // Lets queued main-thread work such as loading the page finish before the payment page is
        // looked up.
        idle();
        return PageWebView.page("payment.html");
    }

    @Test
    public void payWithProductIdSignedOutShowsTheToastAndFails() {
        // privateSigned is not set here, so the pay call is refused.
        PnSDK.payWithProductID(game, "gold", "s1", "n1", new HashMap<>());
        idle();

        assertEquals("{\"msg\":\"ERROR_NOT_LOGIN\"}", ((PnWebView) PageWebView.page("toast.html")).getPageData());
        List<Intent> sent = broadcasts("PnSDKPaymentNotification");
        assertEquals(1, sent.size());
        // The failure broadcast carries no extras, and no activity is started.
        assertNull(sent.get(0).getExtras());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payWithProductIdSignedInRunsThePaymentPage() throws Exception {
        WebView page = openPaymentPage();

        // getProduct: Play answers BILLING_UNAVAILABLE on connect, and the page gets the error reply
        JSONObject reply = call(page, "{\"method\":\"getProduct\",\"productid\":\"gold\",\"promiseId\":\"p1\"}");
        assertEquals("p1", reply.getString("promiseId"));
        assertFalse(reply.has("result"));
        // The error reply has an empty error string and no result key.
        assertEquals("", reply.getString("error"));

        // pay: the purchase sheet (played here) answers paid, and the page gets the purchase
        call(page, "{\"method\":\"pay\",\"productid\":\"gold\",\"data\":\"{\\\"provider\\\":\\\"store\\\"}\",\"promiseId\":\"p2\"}");
        JsApi bridge = (JsApi) shadowOf(page).getJavascriptInterface("PnSDKNative");
        BillingManager manager = (BillingManager) field(bridge, "mBillingManager");
        // Called directly, as the store's purchase listener would be once the sheet closes.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid("GPA.1", "gold", "tok1")));
        idle();
        reply = lastReply(page);
        assertEquals("p2", reply.getString("promiseId"));
        JSONObject result = reply.getJSONObject("result");
        assertEquals("gold", result.getString("productid"));
        assertEquals("GPA.1", result.getString("transactionid"));
        assertEquals("tok1", result.getString("purchasetoken"));
        // The receipt is a JSON string holding the signature and the purchase's own JSON.
        JSONObject receipt = new JSONObject(result.getString("receipt"));
        assertEquals("sig-tok1", receipt.getString("INAPP_DATA_SIGNATURE"));
        assertEquals("GPA.1", new JSONObject(receipt.getString("INAPP_PURCHASE_DATA")).getString("orderId"));

        // finishTransaction: recorded as processed; the acknowledge and consume wait on the store,
        // which stays unavailable here, so the mark is kept
        call(page, "{\"method\":\"finishTransaction\",\"productid\":\"gold\",\"purchasetoken\":\"tok1\","
                + "\"transactionid\":\"GPA.1\",\"price\":\"0.99\",\"currency\":\"USD\",\"sum\":\"\",\"promiseId\":\"\"}");
        assertTrue(JsApi.isProcessedTransactionId("GPA.1"));

        // notify turns the page's JSON data into a broadcast of the named action, with each field
        // as a string extra.
        call(page, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\",\"data\":"
                + JSONObject.quote("{\"productid\":\"gold\",\"nonce\":\"n1\",\"orderid\":\"o1\",\"transactionid\":\"GPA.1\"}") + "}");
        List<Intent> sent = broadcasts("PnSDKPaymentNotification");
        Intent end = sent.get(sent.size() - 1);
        assertEquals("gold", end.getStringExtra("productid"));
        assertEquals("n1", end.getStringExtra("nonce"));
        assertEquals("o1", end.getStringExtra("orderid"));
        assertEquals("GPA.1", end.getStringExtra("transactionid"));
    }

    @Test
    public void payRepliesWithoutAResultUnlessNewlyPaid() throws Exception {
        WebView page = openPaymentPage();
        JsApi bridge = (JsApi) shadowOf(page).getJavascriptInterface("PnSDKNative");
        BillingManager manager = (BillingManager) field(bridge, "mBillingManager");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // GPA.1 is marked processed before its purchase arrives, so the later update for it is not
        // treated as new.
        call(page, "{\"method\":\"finishTransaction\",\"productid\":\"gold\",\"purchasetoken\":\"tok1\","
                + "\"transactionid\":\"GPA.1\",\"price\":\"0.99\",\"currency\":\"USD\",\"sum\":\"\",\"promiseId\":\"\"}");
        // a page that leaves out the price still finishes its order
        call(page, "{\"method\":\"finishTransaction\",\"productid\":\"gold\",\"purchasetoken\":\"tok3\",\"transactionid\":\"GPA.3\"}");
        assertTrue(JsApi.isProcessedTransactionId("GPA.3"));

        call(page, "{\"method\":\"pay\",\"productid\":\"gold\",\"data\":\"{}\",\"promiseId\":\"p3\"}");
        manager.onPurchasesUpdated(ok, Collections.singletonList(paid("GPA.1", "gold", "tok1")));
        idle();
        // An already-processed purchase is answered with neither result nor error.
        assertFalse(lastReply(page).has("result"));
        assertFalse(lastReply(page).has("error"));

        // a pending (not yet paid) purchase also answers the pay call, with no result
        call(page, "{\"method\":\"pay\",\"productid\":\"gold\",\"data\":\"{}\",\"promiseId\":\"p4\"}");
        manager.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.2\",\"productId\":\"gold\",\"purchaseState\":4,\"purchaseToken\":\"tok2\"}", "s")));
        idle();
        JSONObject reply = lastReply(page);
        assertEquals("p4", reply.getString("promiseId"));
        assertFalse(reply.has("result"));
        assertFalse(reply.has("error"));

        // a cancelled sheet: the failure reaches the page as the error reply
        call(page, "{\"method\":\"pay\",\"productid\":\"gold\",\"data\":\"{}\",\"promiseId\":\"p5\"}");
        WebView toast = PageWebView.page("toast.html");
        BillingManager.isPurchasing = true; // the sheet was up
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        idle();
        reply = lastReply(page);
        assertEquals("p5", reply.getString("promiseId"));
        assertEquals("", reply.getString("error"));
        // The same toast page is still the latest, so no new toast was shown.
        assertEquals(toast, PageWebView.page("toast.html")); // no error message for a cancel
    }

    @Test
    public void queryWithProductsAnswersTheEmptyListWhenPlayIsUnavailable() {
        final List<List<ProductDetails>> answers = new ArrayList<>();
        // The cast picks the IProductDetailsResponseListener overload, since the bare method
        // reference fits both listener types.
        PnSDK.queryWithProducts(game, Arrays.asList("gold", "vip"), (IProductDetailsResponseListener) answers::add);
        idle();
        assertEquals(1, answers.size());
        // Exactly one answer, and it is the empty list.
        assertTrue(answers.get(0).isEmpty());

        // the harmless mistake: no list at all
        PnSDK.queryWithProducts(game, null, (IProductDetailsResponseListener) answers::add);
        // Checked with no idle, so the null list is answered at once.
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).isEmpty());
    }

    @Test
    public void queryWithProductsInChinaAsksTheProductsPage() throws Exception {
        // Region cn routes the query to the products page. The finally block clears the config so
        // the region does not reach other tests.
        PnApplication.configJSONObject = new JSONObject("{\"region\":\"cn\"}");
        try {
            final List<List<ProductDetails>> answers = new ArrayList<>();
            PnSDK.queryWithProducts(game, Arrays.asList("gold", "vip"), (IProductDetailsResponseListener) answers::add);
            idle();
            WebView page = PageWebView.page("products.html");
            // The page receives the requested ids as its page data.
            assertEquals("{\"productIdentifiers\":[\"gold\",\"vip\"]}", ((PnWebView) page).getPageData());

            call(page, "{\"method\":\"products\",\"locale\":\"en_US\",\"products\":"
                    + JSONObject.quote("[{\"productid\":\"gold\",\"amount\":\"0.99\"},{\"productid\":\"vip\",\"amount\":\"5\"}]") + "}");
            assertEquals(1, answers.size());
            ProductDetails gold = answers.get(0).get(0);
            assertEquals("gold", gold.getProductId());
            assertEquals("USD", gold.getPriceCurrencyCode());
            // Amount "0.99" with locale en_US gives USD and 0.99 × 1,000,000 = 990000 micros,
            // shown as "$0.99". The whole amount "5" is shown as "$5" without decimals.
            assertEquals(990000, gold.getPriceAmountMicros());
            assertEquals("$0.99", gold.getDisplayPrice());
            assertEquals("$5", answers.get(0).get(1).getDisplayPrice());
        } finally {
            PnApplication.configJSONObject = null;
        }
    }

    @Test
    public void queryWithProductsDeprecatedFallsBackToTheProductsPage() throws Exception {
        final List<List<SkuDetails>> answers = new ArrayList<>();
        // The ISkuDetailsResponseListener form goes to the products page even with no region set.
        PnSDK.queryWithProducts(game, Collections.singletonList("gold"), (ISkuDetailsResponseListener) answers::add);
        idle();
        WebView page = PageWebView.page("products.html");
        call(page, "{\"method\":\"products\",\"locale\":\"en_US\",\"products\":"
                + JSONObject.quote("[{\"productid\":\"gold\",\"amount\":\"0.99\"}]") + "}");
        assertEquals(1, answers.size());
        SkuDetails gold = answers.get(0).get(0);
        assertEquals("gold", gold.getSku());
        assertEquals("USD", gold.getPriceCurrencyCode());
        assertEquals(990000, gold.getPriceAmountMicros());

        // an entry without an amount, then a locale without a country: the page still gets an answer
        call(page, "{\"method\":\"products\",\"locale\":\"en_US\",\"products\":"
                + JSONObject.quote("[{\"productid\":\"vip\"},{\"productid\":\"gold\",\"amount\":\"2\"}]") + "}");
        call(page, "{\"method\":\"products\",\"locale\":\"en\",\"products\":" + JSONObject.quote("[{\"productid\":\"gold\",\"amount\":\"2\"}]") + "}");
        // Three answers in all. The entry without an amount is dropped while the next one is still
        // delivered, and locale "en" without a country gives an empty list.
        assertEquals(3, answers.size());
        assertEquals("gold", answers.get(1).get(0).getSku());
        assertTrue(answers.get(2).isEmpty());
    }

    @Test
    public void subscriptionQueriesWithoutPlayFindNone() {
        final List<Object> answers = new ArrayList<>();
        // With the store unavailable, querySubscription answers null and querySubscriptions
        // answers an empty list.
        PnSDK.querySubscription(game, "vip", answers::add);
        PnSDK.querySubscriptions(game, answers::add);
        idle();
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertEquals(Collections.emptyList(), answers.get(1));
    }

    @Test
    public void queryPendingTransactionAnnouncesTheSavedProduct() {
        PnApplication.tempCache.put("privateSigned", "true");
        // The saved product id is announced once through PnSDKRequestPaymentNotification and then
        // reset to "".
        PnSP.put("privateProductIdFlag", "gold");
        PnSDK.queryPendingTransaction(game);
        idle();
        List<Intent> sent = broadcasts("PnSDKRequestPaymentNotification");
        assertEquals(1, sent.size());
        assertEquals("gold", sent.get(0).getStringExtra("productid"));
        assertEquals("", PnSP.get("privateProductIdFlag", ""));
    }

    @Test
    public void pendingTransactionsFromThePageGetTheStoreError() throws Exception {
        WebView page = openPaymentPage();
        // Each pending query answers with its own promiseId but no result, because the store is
        // unavailable.
        JSONObject reply = call(page, "{\"method\":\"getPendingTransaction\",\"promiseId\":\"p5\"}");
        assertEquals("p5", reply.getString("promiseId"));
        assertFalse(reply.has("result"));
        reply = call(page, "{\"method\":\"getPendingTransactions\",\"promiseId\":\"p6\"}");
        assertEquals("p6", reply.getString("promiseId"));
        assertFalse(reply.has("result"));
    }

    @Test
    public void aPageWithoutBillingStillGetsAnAnswer() throws Exception {
        PnApplication.currentActivity = game;
        PnWebView view = new PnWebView(game);
        // A bridge built straight over a web view, with no payment activity behind it. Each method
        // still replies with its promiseId.
        JsApi headless = new JsApi(view, null);
        headless.Method("{\"method\":\"getProduct\",\"productid\":\"gold\",\"promiseId\":\"h1\"}");
        idle();
        assertEquals("h1", lastReply(view).getString("promiseId"));
        headless.Method("{\"method\":\"pay\",\"productid\":\"gold\",\"data\":\"{}\",\"promiseId\":\"h2\"}");
        idle();
        assertEquals("h2", lastReply(view).getString("promiseId"));
        headless.Method("{\"method\":\"getPendingTransaction\",\"promiseId\":\"h3\"}");
        idle();
        assertEquals("h3", lastReply(view).getString("promiseId"));
    }

    @Test
    public void formatPriceKeepsTwoDecimalsUnlessWhole() throws Exception {
        // 1500000 micros is 1.5, shown with two decimals as "$1.50". 2000000 is a whole 2, shown
        // as "$2". A null product gives "".
        assertEquals("$1.50", PnSDK.formatPrice(new SkuDetails(
                "{\"productId\":\"gold\",\"type\":\"inapp\",\"price_amount_micros\":1500000,\"price_currency_code\":\"USD\"}")));
        assertEquals("$2", PnSDK.formatPrice(new SkuDetails(
                "{\"productId\":\"gold\",\"type\":\"inapp\",\"price_amount_micros\":2000000,\"price_currency_code\":\"USD\"}")));
        assertEquals("", PnSDK.formatPrice(null));
    }
}
