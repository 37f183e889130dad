/*
 * Sends JSON calls to CnHarness's bridge and checks the broadcast or login screen that each call
 * produces. payWithAlipay sets the static PayTask.status before the call, waits for the single
 * broadcast and returns the harness's list for the tests to read. tearDown resets the harness and
 * the status, because both are static and would otherwise carry over to the next test.
 */
package com.pn.sdk.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.CnHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Alipay pay and Aliyun one-tap sign-in through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class AliTest {

    /**
     * Order text passed as info; the helper checks that PayTask.lastOrder equals it, so the text
     * must reach the pay task unchanged.
     */
    private static final String ORDER = "app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22o-9%22%2C"
            + "%22total_amount%22%3A%226.00%22%7D&method=alipay.trade.app.pay&sign=abc";

    @After
    public void tearDown() {
        CnHarness.reset();
        PayTask.status = "6001";
    }

    private List<Intent> payWithAlipay(CnHarness h, String status) throws Exception {
        // Set before the bridge call, because the pay task answers with whatever status is
        // current.
        PayTask.status = status;
        JSONObject data = new JSONObject().put("provider", "alipay").put("orderid", "o-9").put("nonce", "n-9")
                .put("info", ORDER);
        h.bridge(new JSONObject().put("method", "pay").put("promiseId", "a1").put("productid", "gem60")
                .put("data", data.toString()).toString());
        // payV2 runs on its own thread, and the result comes back on the main thread
        for (int i = 0; i < 500 && h.broadcasts.isEmpty(); i++) {
            // The wait is at most 500 rounds of 10 ms, about 5 s: the sleep gives the worker
            // thread time, and idling the main looper runs the result it posted.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one broadcast: a result that never arrives and a second broadcast both fail
        // here.
        assertEquals(1, h.broadcasts.size());
        assertEquals(ORDER, PayTask.lastOrder);
        return h.broadcasts;
    }

    @Test
    public void paidAlipayOrderReachesThePaymentNotification() throws Exception {
        Intent end = payWithAlipay(new CnHarness(), "9000").get(0);
        assertEquals("gem60", end.getStringExtra("productid"));
        assertEquals("n-9", end.getStringExtra("nonce"));
        assertEquals("o-9", end.getStringExtra("orderid"));
        // With status 9000 the transaction id is the order id, o-9.
        assertEquals("o-9", end.getStringExtra("transactionid"));
    }

    @Test
    public void anyStatusButSuccessEndsAsCancelled() throws Exception {
        for (String status : new String[]{"6001", "8000", "4000"}) {
            CnHarness h = new CnHarness();
            Intent end = payWithAlipay(h, status).get(0);
            // Every other status keeps the order id but empties productid and transactionid; the
            // status is the failure message.
            assertEquals(status, "", end.getStringExtra("productid"));
            assertEquals(status, "o-9", end.getStringExtra("orderid"));
            assertEquals(status, "", end.getStringExtra("transactionid"));
        }
    }

    @Test
    public void oneTapSignInOpensTheRequestLoginScreen() throws Exception {
        CnHarness h = new CnHarness("atauth_key", "aliyun-sdk-info");
        h.bridge("{\"method\":\"login\",\"promiseId\":\"l1\",\"provider\":\"atauth\"}");
        JSONObject screen = h.requestLoginScreen();
        assertNotNull(screen);
        assertEquals("atauth", screen.getString("provider"));
        // The openid is 32 lowercase hex digits.
        assertTrue(screen.getString("openid").matches("[0-9a-f]{32}"));
    }

    @Test
    public void oneTapSignInWithoutItsKeyDoesNothing() throws Exception {
        CnHarness h = new CnHarness();
        h.bridge("{\"method\":\"login\",\"promiseId\":\"l2\",\"provider\":\"atauth\"}");
        // Without the atauth_key and aliyun-sdk-info entries, the call opens no screen and its
        // promise gets no reply.
        assertNull(h.requestLoginScreen());
        assertNull(h.reply());
    }
}
