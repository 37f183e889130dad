/*
 * Tests the bridge's Google login end to end under Robolectric. setUp opens the sign-in page,
 * sends a login call with promiseId g1, and leaves the Credential Manager request parked in
 * CredentialService.pending. Each test then answers that callback in one of two ways. An error
 * drives the legacy sign-in result flow. A Google ID token credential is checked by GoogleHelper
 * off the main thread, and awaitReply polls the page until the g1 reply lands. answerWithToken
 * gives GoogleHelper a verifier that fetches signing keys from a MockHttpTransport serving
 * SIGNER_CERT under key id k1, the key id that signedToken writes into every token header.
 */
package com.pn.sdk.thirdHelper;

import static com.pn.sdk.provider.PnTestHost.setField;
import static com.pn.sdk.billing.PageWebView.call;
import static com.pn.sdk.billing.PageWebView.lastReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Base64;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.googleapis.auth.oauth2.GooglePublicKeysManager;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.PageWebView;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * Google sign-in through the bridge with default_web_client_id set: Credential Manager first (the
 * device's credential service is played here), the legacy sign-in (request code 9001) as fallback,
 * and the ID-token check against Google's signing certificates (a test signer stands in for them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, GoogleSignInTest.CredentialService.class})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoogleSignInTest {
    /** the shipped default_web_client_id */
    private static final String CLIENT_ID = "1001-pnsdkdemo.apps.googleusercontent.com";
    // PEM certificate returned as the value for key id k1 in the mocked certificate response.
    // tokenSignedByGoogleForThisAppIsAccepted passes only if this certificate's public key pairs
    // with SIGNER_KEY.
    private static final String SIGNER_CERT =
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIDDzCCAfegAwIBAgIUbRql8yMljy/FntTYG6qKTsYZoYgwDQYJKoZIhvcNAQEL\n" +
            "BQAwFjEUMBIGA1UEAwwLdGVzdC1zaWduZXIwIBcNMjYxMjE3MTMxMzM5WhgPMjEy\n" +
            "NjExMjMxMzEzMzlaMBYxFDASBgNVBAMMC3Rlc3Qtc2lnbmVyMIIBIjANBgkqhkiG\n" +
            "9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5Geg43kATUkXQlHq/h68gl2qmj+iyxCwHdAr\n" +
            "FYStAERiHzh0yRywQyFBx9U5Bk1b55pXMyiSk9O1wQvLAtqIxSAlJwu/09RbEojw\n" +
            "Iv/FhWighlFXTkzmJDebb+CYQUh0I/eTpU4oYqBT9KDlnAAI89//FEYgrMnE+IqX\n" +
            "/1d0rWzBevqSbt7L7yXwvTshL19EogEVH4yU/CWcbL1yFbJU+FeWQ7SbJgKOS7YK\n" +
            "mtlavleC00lg6VHa+sE5iIaOoAKS1GT98vRtJlj+7/HuHBWWZoHDBsIB2U2Un3OT\n" +
            "A6+F5wtrGUqIUjxqwL9kVCKwqp3XbQXWxITGNxCT+Ex0mS2uzQIDAQABo1MwUTAd\n" +
            "BgNVHQ4EFgQUfSB78TP9549M1+qdoiA3C0qFgKwwHwYDVR0jBBgwFoAUfSB78TP9\n" +
            "549M1+qdoiA3C0qFgKwwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOC\n" +
            "AQEAFO8pv2iGkufZVcWAZtVLNPNcbJHicLohoLEY5zxDUGogj1xPEkpR3kRB/qTV\n" +
            "GKkU3B7wMSLFxX5dbZn5HidwuTg6Ez1PfGBEs0VcprGbZ/ZlGGLJkALZP4GkSy0G\n" +
            "C7StKuYxZlY09CzTHt+Psy84ORZHCK0iJz8mm+ixJMtIoSljEF/K23DL6rnnP5zY\n" +
            "hHMhHdHQPLuAxutugl7y/tubwg/+lLmlvf2fYt2wSk/DNHfwJ5G/z9nJe+KTtXIy\n" +
            "2jRAYvAh+9gScw0vd11Mp6fAnENT+KlO/4SneImaJX2eE2vPC8Ni1LPMB6qperkX\n" +
            "TVOwG7w28omAwF6zMIajythFyg==\n" +
            "-----END CERTIFICATE-----\n";
    // Base64 PKCS#8 RSA private key text, turned into a PrivateKey by signerKey and used to sign
    // the tokens expected to pass verification.
    private static final String SIGNER_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDkZ6DjeQBNSRdCUer+HryCXaqa\n" +
            "P6LYDRBv6TbCtK9RRYTlYKVSBCOFRVXE8CqAASsuyjnfDSVU96PJQ9fB3nsHKXRnN9/K8KmDwVHy\n" +
            "/8WEnELNXJoDNKPeP6bl3XyBOPBk99AqCfooeQX9qIBeNCrj4/3UTeAjznI3vhy/S8JxlIL0+jKj\n" +
            "3svmUyS0CpTsU4WgJKDjhLC2BAgsjGSMsiJ2J3IWrTcgQz9Gsvhr1Hq+T2CKVBSiJex4lMaHtj1w\n" +
            "ApLTCI2u4T7bKJ9p7d1lHDRivcEPbwUNOSDjd3JMs3GnD7wLFquBCKiHp8IIGqBojlwfUosJvAC0\n" +
            "EJP0TLQDEx9AVdJVWEHYxnLFCYLSjh/fr4f39lw01fze1Qif2ZVmVN1tM3J+OiMLIIHUvChP46ut\n" +
            "pdHJju7nof8CS8c50UpuzPi9AJKv8B3rISxwflL5U62b4fjfWpG3rS7we26gRspHfx1sHI4o5gRA\n" +
            "99LN9CB/5zPxmCHX6a1OMTmHYwQ2FMDqivbPvviuIshmOwRnemg8MRqLIgPaea0hFLDtoPLo26tc\n" +
            "jgsbEnuxvIArKztaxDioA5atIfoQNZ8RZG6ghv82+VaOH5fKlhd48/pfurhnGBhkqNEOlDp4xIdP\n" +
            "x2vEp+mhsdrugCbGgQBvVBi0q4m7aZYTY7c+i8W7JPx/nITJUtYQnjPZvG/gvDQCbKY1NYMBk/nz\n" +
            "2ZzGTsAkBnO0dkLue3D7o0pXuvPM0HAsjpOklyOW5uu8ivhF10SOeh6S2WzW+ghmtNGVN6HXkUVZ\n" +
            "5Xcvh5Gwgc0ahNRpGJgTB2oqYUMPSy2p7vOmdaWhWVUDnour/hLCUE4VIkC3IhhUmhnDkS9SZUR6\n" +
            "rlTFw0UP3NGSeFGo7TgU5+8X0KIXpPd5UUQWMh8QXV3M07Ytb1X0E5Xxkbqki+gql/0RQEl58+HQ\n" +
            "p1HwUVxppRAIrHrZNQDjOYNveCBCVPqgK+ySKx4yAzdLLQor/JC3K3Ads+BS6pOu9ui/sfGiw5/w\n" +
            "iq5yfIZfx1ovTCdDitWJ9himU6EWjmvxjKMQiMR8Tleebo0/Z+Ep2e5QOJDsMPpZ28fv34ptdH/z\n" +
            "ntxcjH2+5XxUCw3BcMF2hg3xd3J53XbU6EI36VffKw8H+caKMQ4b+nPGj8s0DR5ehng/oukateiJ\n" +
            "rgMpVJYa48b+Txul6KTvsJtoY7I53QQLuGEi/WxhopN/n1zBlHdP1VQLbVKCaLXVPzfI0Wp6tbMU\n" +
            "hQTOApzvxSRkwQ2jkU69mkkF7aQYQ8dXb/Fi9DlmnB9xT38e8/s2WZZBj46wmOnGO/DW7pyyLiwD\n" +
            "OKaa35CAnIFZeYEMEe1bH1qy/td8eOA3aDWxXfS4UrPi4y54BVh9Rk3d9YYTeP5F8tBQE56IYNQX\n" +
            "LmsALfEOI80s74/zQE2OqJdRVUCvNdGI3wscsV5KLCVYx+Kg17uk80eGYqVlnrgVv8oKqZ3XTVV8\n" +
            "Nv5S4HTNxwsvwdtaVv/YXiF1LAi790wv3PQ0uYSUopKD8kClPKoG8MELrWCxZLHbh10U6bHcV29E\n" +
            "u9jSOqSbw/8SKYhjXg2X6iZrzlw=\n";

    /** The device's credential service: keeps the request's answer channel for the test to answer. */
    @Implements(CredentialManager.class)
    public static class CredentialService {
        /**
         * Static so the test can reach the callback without holding the CredentialManager
         * instance. setUp nulls it before each login, so a non-null value proves this test's login
         * reached getCredential.
         */
        static OutcomeReceiver<GetCredentialResponse, GetCredentialException> pending;

        /**
         * Replaces the framework's getCredential. It shows no UI, ignores the executor and
         * cancellation signal, and never answers by itself. The outcome is whatever the test later
         * passes to pending, on the test's own thread.
         */
        @Implementation
        protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal signal,
                                     Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
            pending = callback;
        }
    }

    private PnMainActivity main;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        // The SDK reads its application through this static field, so it is set before the sign-in
        // page is opened.
        PnApplication.mPnApplication = RuntimeEnvironment.getApplication();
        // Static state that would otherwise carry over from an earlier test; it is zeroed before
        // each login call.
        PnUtils.lastClick = 0;
        CredentialService.pending = null;
        // A plain Activity plays the game. openSignInPage returns the PnMainActivity hosting the
        // page, which later receives the legacy sign-in result.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        main = PageWebView.openSignInPage(game);
        page = PageWebView.page("main.html");
        // Bridge call for provider google with an empty extra. The promiseId g1 is the value
        // awaitReply waits for.
        call(page, "{\"method\":\"login\",\"provider\":\"google\",\"extra\":\"\",\"promiseId\":\"g1\"}");
        // Proves the login went to Credential Manager first, not straight to the legacy sign-in.
        assertNotNull(CredentialService.pending);
    }

    /** Runs the main looper until the page has its reply (token checks run on a worker thread). */
    private JSONObject awaitReply() throws Exception {
        // Polls at most 100 rounds of idle plus a 50 ms sleep, about 5 seconds, before failing.
        // Replies carrying any promiseId other than g1 are skipped.
        for (int i = 0; i < 100; i++) {
            PageWebView.idle();
            JSONObject reply = lastReply(page);
            if (reply != null && "g1".equals(reply.optString("promiseId"))) {
                return reply;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no reply");
    }

    /** Runs last (NAME_ASCENDING): the fallback to the legacy sign-in lasts for the life of the process. */
    @Test
    public void withNoSavedCredentialTheLegacySignInTakesOver() throws Exception {
        // A no-credential error is the case that makes the SDK start the legacy sign-in activity
        // for result.
        CredentialService.pending.onError(new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "none"));
        PageWebView.idle();
        // The started-for-result intent is taken from main's shadow, so the legacy screen must be
        // launched from the hosting PnMainActivity, not the game Activity.
        ShadowActivity.IntentForResult legacy = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9001, legacy.requestCode);
        // Google's sign-in screen, played here, answers with the account
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-123\",\"email\":\"player@example.com\","
                + "\"tokenId\":\"legacy-id-token\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // The result intent carries the account and a success status as extras. The assertions
        // below then check that id, tokenId and email come back as openid, idtoken and email.
        shadowOf(main).receiveResult(legacy.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        JSONObject result = awaitReply().getJSONObject("result");
        assertEquals("g-123", result.getString("openid"));
        assertEquals("legacy-id-token", result.getString("idtoken"));
        assertEquals("player@example.com", result.getString("email"));
        // A completed login records google as loginType in PnSP.
        assertEquals("google", PnSP.get("loginType", ""));

        // signOut must clear the stored login type back to the empty default.
        Api.getInstance().signOut(main);
        assertEquals("", PnSP.get("loginType", ""));
    }

    // Builds an RS256 token with key id k1, so the verifier looks up SIGNER_CERT. Issuer, subject
    // g-sub-1 and email are fixed, and the validity window runs from now to now plus 3600 s. So
    // only the signing key or the audience can make a token fail. For example, now = 1000 gives
    // iat 1000 and exp 4600.
    private static String signedToken(PrivateKey key, String audience) throws Exception {
        JsonWebSignature.Header header = new JsonWebSignature.Header().setAlgorithm("RS256").setKeyId("k1");
        long now = System.currentTimeMillis() / 1000;
        GoogleIdToken.Payload payload = new GoogleIdToken.Payload().setIssuer("https://accounts.google.com")
                .setAudience(audience).setSubject("g-sub-1").setEmail("player@example.com")
                .setIssuedAtTimeSeconds(now).setExpirationTimeSeconds(now + 3600);
        // Serializes header and payload with Gson and returns the compact header.payload.signature
        // string.
        return JsonWebSignature.signUsingRsaSha256(key, GsonFactory.getDefaultInstance(), header, payload);
    }

    /** Answers the credential request with a Google ID token, checked against the test signer's certificate. */
    private JSONObject answerWithToken(String idToken) throws Exception {
        // The mock transport answers every request with the JSON object {"k1": SIGNER_CERT}.
        // GooglePublicKeysManager reads that shape as key id to PEM certificate.
        MockHttpTransport certificates = new MockHttpTransport.Builder().setLowLevelHttpResponse(new MockLowLevelHttpResponse()
                .setContentType("application/json").setContent(new JSONObject().put("k1", SIGNER_CERT).toString())).build();
        // The audience list holds only CLIENT_ID, so verify fails for a token addressed to any
        // other client id.
        GoogleIdTokenVerifier verifier = new GoogleIdTokenVerifier.Builder(
                new GooglePublicKeysManager(certificates, GsonFactory.getDefaultInstance()))
                .setAudience(Collections.singletonList(CLIENT_ID)).build();
        // Both GoogleHelper fields are written by reflection. The verifier is paired with the
        // client id it was built for, both set to CLIENT_ID.
        setField(GoogleHelper.getInstance(), "idTokenVerifier", verifier);
        setField(GoogleHelper.getInstance(), "idTokenVerifierClientId", CLIENT_ID);
        // The credential's data bundle is what travels in the response. The type string marks it
        // as a Google ID token credential for the SDK to unpack.
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId("player@example.com").setIdToken(idToken).build();
        // The response is delivered on the test thread. Token verification then runs on a worker
        // thread, which is why awaitReply polls instead of idling once.
        CredentialService.pending.onResult(new GetCredentialResponse(
                new Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, credential.getData())));
        return awaitReply();
    }

    // Decodes the base64 text and builds the RSA private key from its PKCS#8 encoding.
    private static PrivateKey signerKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SIGNER_KEY, Base64.DEFAULT)));
    }

    @Test
    public void tokenSignedByGoogleForThisAppIsAccepted() throws Exception {
        String token = signedToken(signerKey(), CLIENT_ID);
        JSONObject result = answerWithToken(token).getJSONObject("result");
        // openid comes from the token's subject claim, and idtoken must be the exact token string
        // that was signed.
        assertEquals("g-sub-1", result.getString("openid"));
        assertEquals(token, result.getString("idtoken"));
        assertEquals("player@example.com", result.getString("email"));
    }

    @Test
    public void tokenForAnotherAppIsRejected() throws Exception {
        // The signature is valid, but the audience differs from CLIENT_ID. The g1 reply still
        // arrives, just without a result field.
        assertFalse(answerWithToken(signedToken(signerKey(), "other-app.apps.googleusercontent.com")).has("result"));
    }

    @Test
    public void tokenWithAForgedSignatureIsRejected() throws Exception {
        // A fresh 2048-bit key with no served certificate. The claims are correct, so only the
        // signature check can reject the token.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        assertFalse(answerWithToken(signedToken(generator.generateKeyPair().getPrivate(), CLIENT_ID)).has("result"));
    }
}
