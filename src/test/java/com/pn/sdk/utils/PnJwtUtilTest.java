/*
 * Tests PnJwtUtil.parseJwt with unsigned tokens built by jwt. Claims are read from the middle
 * segment, guest is accepted as true, false or 1, and age is accepted as text. An empty argument
 * falls back to the token saved under jwt in PnSP. A token with no dots gives an account whose jwt
 * and uid are null.
 */
package com.pn.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.provider.PnTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PnJwtUtilTest {

    /**
     * Only the middle segment varies, encoded base64url without padding or line wraps. The first
     * segment is fixed and the signature segment is literal text that parseJwt is not expected to
     * check.
     */
    public static String jwt(String claims) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Before
    public void setUp() {
        // Runs before each test; the saved-token test then writes to PnSP.
        PnTestHost.start();
    }

    @Test
    public void claimsAcceptGuestAsBooleanOrNumberAndAgeAsText() {
        PnAccountInfo info = PnJwtUtil.parseJwt(jwt("{\"uid\":\"42\",\"age\":\"17\",\"guest\":true,\"idmd5\":\"ab\",\"provider\":\"google\"}"));
        assertEquals("42", info.getUid());
        assertEquals(17, info.getAge());
        // Boolean true maps to 1, and below, false maps to 0 and the number 1 stays 1.
        assertEquals(1, info.getGuest());
        assertEquals("ab", info.getIdmd5());
        assertEquals("google", info.getProvider());

        assertEquals(0, PnJwtUtil.parseJwt(jwt("{\"uid\":\"1\",\"guest\":false}")).getGuest());
        assertEquals(1, PnJwtUtil.parseJwt(jwt("{\"uid\":\"1\",\"guest\":1}")).getGuest());
    }

    @Test
    public void tokenSavedUnderJwtIsReadWhenNoneIsPassed() {
        String token = jwt("{\"uid\":\"7\",\"tapdbid\":\"t7\"}");
        PnSP.put("jwt", token);
        // An empty argument makes parseJwt read the token stored under jwt, and that stored string
        // is reported as the account's jwt.
        PnAccountInfo info = PnJwtUtil.parseJwt("");
        assertEquals(token, info.getJwt());
        assertEquals("t7", info.getTapdbid());
    }

    @Test
    public void malformedTokenGivesAnEmptyAccount() {
        PnAccountInfo info = PnJwtUtil.parseJwt("no-dots");
        assertNull(info.getJwt());
        assertNull(info.getUid());
    }
}
