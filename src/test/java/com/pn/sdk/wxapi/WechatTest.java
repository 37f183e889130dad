/*
 * Plays WeChat's side of sign-in and payment. A WeChat package is installed in the Robolectric
 * package manager, and the requests the bridge sends out are read back as started activities.
 * Answers are built with the OpenSDK's MMessageActV2 so they reach WXEntryActivity and
 * WXPayEntryActivity in the library's own message format. CnHarness supplies the activity, app,
 * bridge, reply reader and broadcast list, and payment end notifications are read from that list.
 * setUp registers the app through Api init, and tearDown resets the harness after each test.
 */
package com.pn.sdk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.pn.sdk.CnHarness;
import com.pn.sdk.api.Api;
import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** WeChat sign-in and pay through the bridge; the test plays WeChat's part with the OpenSDK's own message format. */
@RunWith(RobolectricTestRunner.class)
public class WechatTest {
    private CnHarness h;
    private List<Intent> paymentEnds;

    @Before
    public void setUp() throws Exception {
        h = new CnHarness("wx_appid", "wx0123456789");
        paymentEnds = h.broadcasts;
        Api.getInstance().init(h.activity); // registers the app with WeChat
    }

    @After
    public void tearDown() {
        CnHarness.reset();
    }

    /** WeChat installed, with the pay entry its manifest names. */
    private void installWechat() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.tencent.mm";
        pi.applicationInfo.metaData = new Bundle();
        // The pay request is aimed at the class named here, which the pay test then looks for
        // among started activities.
        pi.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(h.app.getPackageManager()).installPackage(pi);
    }

    /** The intent WeChat sends back to the app's callback activity, carrying resp. */
    private Intent wechatReply(Class<? extends Activity> target, BaseResp resp) {
        h.started("");
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle in the OpenSDK's format, which the entry
        // activity reads back.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = h.app.getPackageName();
        args.targetClassName = target.getName();
        args.bundle = bundle;
        // The appid in content matches the WeChat app id given to CnHarness.
        args.content = "weixin://sendresp?appid=wx0123456789";
        // send starts the target activity through the application context; the test then takes
        // that intent back from the shadow instead of letting it be delivered.
        assertTrue(MMessageActV2.send(h.app, args));
        Intent reply = shadowOf(h.app).getNextStartedActivity();
        // The returned intent gets this token extra before it is used to build the entry activity.
        reply.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return reply;
    }

    private void payWithWechat(String promiseId) {
        // Data is JSON held in a string, and its info field is JSON again inside that, so each
        // level doubles the escaping. Info carries the appid, partnerid, prepayid, noncestr,
        // timestamp and sign fields.
        h.bridge("{\"method\":\"pay\",\"promiseId\":\"" + promiseId + "\",\"productid\":\"gem60\","
                + "\"data\":\"{\\\"provider\\\":\\\"weixin\\\",\\\"orderid\\\":\\\"o-1\\\",\\\"price\\\":6,\\\"nonce\\\":\\\"n-1\\\","
                + "\\\"info\\\":\\\"{\\\\\\\"appid\\\\\\\":\\\\\\\"wx0123456789\\\\\\\",\\\\\\\"partnerid\\\\\\\":\\\\\\\"1900000109\\\\\\\","
                + "\\\\\\\"prepayid\\\\\\\":\\\\\\\"wx201410272009395522657a690389285100\\\\\\\",\\\\\\\"noncestr\\\\\\\":\\\\\\\"abc\\\\\\\","
                + "\\\\\\\"timestamp\\\\\\\":\\\\\\\"1412000000\\\\\\\",\\\\\\\"sign\\\\\\\":\\\\\\\"C380BEC2BFD727A4B6845133519F3AD6\\\\\\\"}\\\"}\"}");
    }

    @Test
    public void payWithoutWechatAnswersRequestNative() throws Exception {
        // WeChat is not installed in this test, so the bridge answers at once with REQUEST_NATIVE
        // for the same promiseId.
        payWithWechat("p1");
        JSONObject r = h.reply();
        assertEquals("p1", r.getString("promiseId"));
        assertEquals("REQUEST_NATIVE", r.getString("error"));
    }

    @Test
    public void paidOrderReachesThePaymentNotification() throws Exception {
        installWechat();
        payWithWechat("p2");
        // The outgoing pay request is the started activity aimed at the pay entry class set up by
        // installWechat.
        Intent toWechat = h.started("com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        assertNotNull("the pay request goes to WeChat", toWechat);
        assertEquals("wx201410272009395522657a690389285100", toWechat.getStringExtra("_wxapi_payreq_prepayid"));

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // extData is copied from the outgoing request, so the reply carries back the order data
        // the SDK packed.
        paid.extData = toWechat.getStringExtra("_wxapi_payreq_extdata");
        paid.prepayId = "wx201410272009395522657a690389285100";
        // Building the pay entry activity with the reply intent delivers the result, and idling
        // the main looper lets the end broadcast go out.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatReply(WXPayEntryActivity.class, paid)).setup();
        ShadowLooper.idleMainLooper();

        assertEquals(1, paymentEnds.size());
        Intent end = paymentEnds.get(0);
        assertEquals("gem60", end.getStringExtra("productid"));
        assertEquals("n-1", end.getStringExtra("nonce"));
        assertEquals("o-1", end.getStringExtra("orderid"));
        // On success the transaction id equals the order id, o-1.
        assertEquals("o-1", end.getStringExtra("transactionid"));
        // The pay listener is cleared once a result has been delivered.
        assertEquals(null, WechatHelper.mWechatPayResultListener);
    }

    @Test
    public void payResultCodesReachTheirListenerMethod() {
        final List<String> calls = new ArrayList<>();
        IWechatPaymentListener listener = new IWechatPaymentListener() {
            public void onPaymentSuccess(String productId) { calls.add("success " + productId); }
            public void onError() { calls.add("error"); }
            public void onCancel() { calls.add("cancel"); }
            public void onInstalled(boolean isInstalled) { calls.add("installed " + isInstalled); }
        };
        // The listener is set again before each code because a delivered result clears it. The
        // codes run cancel, communication error, success.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_OK};
        for (int code : codes) {
            WechatHelper.mWechatPayResultListener = listener;
            PayResp resp = new PayResp();
            resp.errCode = code;
            resp.extData = "{\"productid\":\"gem60\",\"orderid\":\"o-2\",\"amount\":6,\"nonce\":\"n-2\"}";
            WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class,
                    wechatReply(WXPayEntryActivity.class, resp)).setup().get();
            // The entry activity finishes itself after handling each reply.
            assertTrue(a.isFinishing());
        }
        // Listener calls are checked after idling the main looper and appear in the order the
        // codes were sent.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("cancel", "error", "success gem60"), calls);
        // cancel and failure tell only the order; success tells all four ids
        assertEquals("", paymentEnds.get(0).getStringExtra("productid"));
        assertEquals("o-2", paymentEnds.get(1).getStringExtra("orderid"));
        assertEquals("", paymentEnds.get(1).getStringExtra("transactionid"));
        assertEquals("o-2", paymentEnds.get(2).getStringExtra("transactionid"));
    }

    @Test
    public void wechatSignInOpensTheRequestLoginScreen() throws Exception {
        installWechat();
        h.bridge("{\"method\":\"login\",\"promiseId\":\"l1\",\"provider\":\"wechat\"}");
        // A login with the wechat provider leaves WechatHelper.wechatLoginListener set while the
        // auth request is out.
        assertNotNull("the auth request goes to WeChat", WechatHelper.wechatLoginListener);

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "071abcWeChatCode";
        auth.state = "login";
        // The auth reply goes to WXEntryActivity, and its code comes out as openid in the result
        // given to the request-login screen.
        Robolectric.buildActivity(WXEntryActivity.class, wechatReply(WXEntryActivity.class, auth)).setup();

        JSONObject result = h.requestLoginScreen();
        assertEquals("wechat", result.getString("provider"));
        assertEquals("071abcWeChatCode", result.getString("openid"));
    }
}
