package com.fenvitix.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;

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
        INTLSDK.setActivityCur(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        IT.pluginRets.clear();
    }

    private INTLExtendResult lastResult() {
        return (INTLExtendResult) IT.pluginRets.get(IT.pluginRets.size() - 1).result;
    }

    @Test
    public void appsFlyerCalls() {
        AppsFlyerExtend extend = new AppsFlyerExtend("seq-1");
        String uid = extend.getAppsFlyerUID("{}", "seq-1");
        assertFalse(uid.isEmpty());
        assertEquals(0, lastResult().ret_code_);
        assertEquals(uid, lastResult().ret_msg_);

        extend.logInvite("{\"channel\":\"whatsapp\",\"referrerId\":\"g1\"}", "seq-2");
        assertEquals("logInvite", lastResult().extend_method_name_);
        assertEquals(0, lastResult().ret_code_);

        extend.logEvent("{\"af_revenue\":\"1.99\"}", "seq-3");
        assertEquals("logEvent", lastResult().extend_method_name_);
        assertEquals("seq-3", IT.pluginRets.get(IT.pluginRets.size() - 1).seqId);
    }
}
