/*
 * Checks that AppsFlyerExtend reports each call's outcome into IT.pluginRets as an
 * INTLExtendResult carrying the method name, a return code and a message, tagged with the sequence
 * id given to that call. Each test starts with a fresh activity set as INTLSDK's current one and
 * an empty result list, so lastResult reads the answer to the most recent call. The tests cover
 * the UID and logging calls, calls made with no current activity, and an invite link that is
 * answered later and checked by its query parameters.
 */
package com.fenvitix.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.tools.IT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerExtendTest {

    @Before
    public void setUp() {
        // The extend calls look up the current activity. Clearing pluginRets keeps result counts
        // and last-entry reads local to each test.
        INTLSDK.setActivityCur(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        IT.pluginRets.clear();
    }

    /**
     * Throws when nothing has been recorded yet, since index -1 is out of range.
     */
    private INTLExtendResult lastResult() {
        return (INTLExtendResult) IT.pluginRets.get(IT.pluginRets.size() - 1).result;
    }

    @Test
    public void appsFlyerCalls() {
        AppsFlyerExtend extend = new AppsFlyerExtend("seq-1");
        String uid = extend.getAppsFlyerUID("{}", "seq-1");
        assertFalse(uid.isEmpty());
        // Success is code 0, with the UID itself as the message.
        assertEquals(0, lastResult().ret_code_);
        assertEquals(uid, lastResult().ret_msg_);

        extend.logInvite("{\"channel\":\"whatsapp\",\"referrerId\":\"g1\"}", "seq-2");
        assertEquals("logInvite", lastResult().extend_method_name_);
        assertEquals(0, lastResult().ret_code_);

        extend.logEvent("{\"af_revenue\":\"1.99\"}", "seq-3");
        assertEquals("logEvent", lastResult().extend_method_name_);
        // The reported seqId is the one passed to logEvent, not the constructor's "seq-1".
        assertEquals("seq-3", IT.pluginRets.get(IT.pluginRets.size() - 1).seqId);
    }

    @Test
    public void callsWithoutActivityAreAnswered() {
        // With no current activity, each of the three calls is still answered exactly once, and
        // every answer carries code 3.
        INTLSDK.setActivityCur(null);
        AppsFlyerExtend extend = new AppsFlyerExtend("seq-5");
        extend.logInvite("{\"channel\":\"whatsapp\",\"referrerId\":\"g1\"}", "seq-5");
        extend.logEvent("{\"af_revenue\":\"1.99\"}", "seq-6");
        extend.generateInviteLinkUrl("{\"channel\":\"whatsapp\"}", "seq-7");
        assertEquals(3, IT.pluginRets.size());
        for (IT.PluginRet ret : IT.pluginRets) assertEquals(3, ret.result.ret_code_);
    }

    @Test
    public void inviteLinkIsReportedWithItsParameters() throws Exception {
        // The INTL host starts AppsFlyer before its plug-ins ask for links; its host setting points at this machine.
        Context app = INTLSDK.getActivity().getApplicationContext();
        AppsFlyerLib.getInstance().setHost("", "localhost");
        AppsFlyerLib.getInstance().init("dev-key", null, app);
        AppsFlyerLib.getInstance().start(app);
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(app);

        new AppsFlyerExtend("seq-4").generateInviteLinkUrl("{\"channel\":\"whatsapp\",\"campaign\":\"spring\",\"level\":\"3\"}", "seq-4");
        // The link is answered on another thread. This polls every 100 ms for up to 300 rounds,
        // about 30 s, until a result arrives.
        for (int i = 0; i < 300 && IT.pluginRets.isEmpty(); i++) Thread.sleep(100);

        INTLExtendResult result = lastResult();
        assertEquals("generateInviteLinkUrl", result.extend_method_name_);
        assertEquals(0, result.ret_code_);
        Uri link = Uri.parse(result.ret_msg_);
        // channel goes out as af_channel and campaign as c. The raw channel key is dropped, other
        // keys such as level pass through, and the UID goes into deep_link_sub10.
        assertEquals("whatsapp", link.getQueryParameter("af_channel"));
        assertEquals("spring", link.getQueryParameter("c"));
        assertNull(link.getQueryParameter("channel"));
        assertEquals("3", link.getQueryParameter("level"));
        assertEquals(uid, link.getQueryParameter("deep_link_sub10"));
    }
}
