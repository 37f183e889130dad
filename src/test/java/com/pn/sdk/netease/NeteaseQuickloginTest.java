/*
 * Drives the bridge's login call for the ntauth provider through CnHarness. It checks that the
 * request-login screen carries the provider and an openid JSON holding both a non-empty token and
 * a non-empty accessToken. A second login is then made and must open the screen again. CnHarness
 * is reset after each test so its state does not reach the next one.
 */
package com.pn.sdk.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pn.sdk.CnHarness;
import com.pn.sdk.utils.PnUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeteaseQuickloginTest {

    @After
    public void tearDown() {
        CnHarness.reset();
    }

    @Test
    public void quickSignInOpensTheRequestLoginScreenWithBothTokens() throws Exception {
        CnHarness h = new CnHarness("ntauth_key", "yidun-business-id");
        h.bridge("{\"method\":\"login\",\"promiseId\":\"l1\",\"provider\":\"ntauth\"}");
        JSONObject screen = h.requestLoginScreen();
        assertNotNull(screen);
        assertEquals("ntauth", screen.getString("provider"));
        JSONObject openid = new JSONObject(screen.getString("openid"));
        assertTrue(openid.getString("token").length() > 0);
        assertTrue(openid.getString("accessToken").length() > 0);

        // each prefetch serves one sign-in: a second one prefetches again
        PnUtils.lastClick = 0;
        // With lastClick cleared just above, this second login is not taken for a repeat click, so
        // it has to open the screen again.
        h.bridge("{\"method\":\"login\",\"promiseId\":\"l2\",\"provider\":\"ntauth\"}");
        assertNotNull(h.requestLoginScreen());
    }
}
