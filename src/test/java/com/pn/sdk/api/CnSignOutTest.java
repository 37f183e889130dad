/*
 * Signs out through the bridge after each of three stored login types. Each time it checks that
 * loginType and jwt are cleared and that one PnSDKPassportNotification is sent for that logout.
 * One harness serves all rounds, so its broadcasts accumulate and round i reads entry i.
 */
package com.pn.sdk.api;

import static org.junit.Assert.assertEquals;

import com.pn.sdk.CnHarness;
import com.pn.sdk.utils.PnSP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CnSignOutTest {

    @After
    public void tearDown() {
        CnHarness.reset();
    }

    @Test
    public void signOutAfterEachCnSignInClearsTheLoginTypeAndTellsThePassport() throws Exception {
        // Keys for both ntauth and atauth are given, so both of those sign-in types are
        // configured.
        CnHarness h = new CnHarness("ntauth_key", "yidun-business-id", "atauth_key", "aliyun-sdk-info");
        String[] types = {"wechat", "atauth", "ntauth"};
        for (int i = 0; i < types.length; i++) {
            PnSP.put("loginType", types[i]);
            PnSP.put("jwt", "jwt-" + i);
            h.bridge("{\"method\":\"logout\",\"promiseId\":\"o" + i + "\"}");
            ShadowLooper.idleMainLooper();
            assertEquals(types[i], "", PnSP.get("loginType", ""));
            assertEquals(types[i], "", PnSP.get("jwt", ""));
            assertEquals(types[i], i + 1, h.broadcasts.size());
            assertEquals("PnSDKPassportNotification", h.broadcasts.get(i).getAction());
        }
    }
}
