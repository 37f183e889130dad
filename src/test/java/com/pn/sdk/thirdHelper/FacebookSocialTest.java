/*
 * Plays Facebook and Instagram flows against the real Facebook SDK: bridge sign-in and sign-out,
 * link and image feeds, an Instagram share and a file share. Started activities are read from
 * shadows, and Facebook's dialogs are answered by hand with the result intents the SDK expects.
 * Those answers are handed back through PnSDK.onActivityResult or the shadow's receiveResult.
 * PageWebView shadows the SDK's web pages, so toasts and bridge replies are read from pages by
 * name. Share outcomes arrive in the feeds list through the callbacks passed in.
 */
package com.pn.sdk.thirdHelper;

import static com.pn.sdk.billing.PageWebView.call;
import static com.pn.sdk.billing.PageWebView.lastReply;
import static com.pn.sdk.billing.PageWebView.openSignInPage;
import static com.pn.sdk.provider.PnTestHost.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.PageWebView;
import com.pn.sdk.provider.PnTestHost;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Facebook sign-in and sharing with a configured Facebook app id (the real SDK; its dialogs are played here). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class FacebookSocialTest {
    private Activity game;
    /**
     * Each share callback appends its result here, so indexes follow the order of shares within a
     * test.
     */
    private final List<String> feeds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        // the app's start: its providers, Facebook's among them, with the shipped facebook_appid
        PnTestHost.start();
        // Clearing lastClick keeps an earlier test's click time from dropping this test's first
        // sign-in or share.
        PnUtils.lastClick = 0;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The toast page's message key, when the call made a new toast page. */
    private static String toastAfter(Runnable action) throws Exception {
        // Returns null when no toast page exists after the action, or when it is the same object
        // as before, so an older toast is not taken for one this action raised. Otherwise
        // onPageData fills the page data, and its msg key is read.
        WebView before = PageWebView.page("toast.html");
        action.run();
        PageWebView.idle();
        WebView toast = PageWebView.page("toast.html");
        if (toast == null || toast == before) {
            return null;
        }
        ((PnWebView) toast).onPageData();
        return new JSONObject(((PnWebView) toast).getPageData()).getString("msg");
    }

    @Test
    public void signInAndOutThroughTheBridge() throws Exception {
        // Sign-in runs from the SDK's main activity, so the Facebook screen is looked for among
        // that activity's started activities.
        PnMainActivity main = openSignInPage(game);
        WebView page = PageWebView.page("main.html");
        call(page, "{\"method\":\"login\",\"provider\":\"facebook\",\"extra\":\"\",\"promiseId\":\"f1\"}");

        // the Facebook login screen, played here, answers with the user's token
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // The SDK's own request is read back from the launch intent so the answer grants exactly
        // the permissions it asked for.
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", "1234567890", "fb-user-1", request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request, token));
        // as a host hands its activity results on
        PnSDK.onActivityResult(login.requestCode, Activity.RESULT_OK, answer);
        // After idling, the bridge reply for promise f1 must carry the token's user id as openid,
        // and loginType must read facebook.
        PageWebView.idle();
        JSONObject reply = lastReply(page);
        assertEquals("f1", reply.getString("promiseId"));
        assertEquals("fb-user-1", reply.getJSONObject("result").getString("openid"));
        assertEquals("facebook", PnSP.get("loginType", ""));

        // Sign-out must clear both Facebook's current token and the stored loginType.
        Api.getInstance().signOut(main);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", PnSP.get("loginType", ""));
    }

    @Test
    public void feedWithMessageSharesTheLinkWithTheQuote() throws Exception {
        // With the Facebook app installed, the link feed opens Facebook's share dialog for a
        // result.
        installApp("com.facebook.katana");
        PnMainActivity main = openSignInPage(game);
        PnSDK.facebookFeedWithMessage(main, "https://example.com/event", "Join me", null, feeds::add);
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        // The dialog's arguments carry the link, and the message as Facebook's quote.
        Bundle params = share.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("https://example.com/event", params.getString("link"));
        assertEquals("Join me", params.getString("quote"));
        // Facebook's dialog, played here, reports the post
        Bundle posted = new Bundle();
        posted.putString("postId", "post-1");
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK,
                new Intent(share.intent).putExtra("com.facebook.platform.protocol.RESULT_ARGS", posted));
        // A successful post calls back once, with null.
        assertEquals(1, feeds.size());
        assertNull(feeds.get(0));

        // a feed with an empty link is refused before any dialog
        shadowOf(main).clearNextStartedActivities();
        // This shorter overload reports error for an empty link and starts no activity.
        PnSDK.facebookFeedWithMessage(main, "", "Join me", feeds::add);
        assertEquals("error", feeds.get(1));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void feedWithImage() throws Exception {
        final PnMainActivity main = openSignInPage(game);
        final Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Facebook not installed: the install toast, and "error"
        assertEquals("ALERT_INSTALL_FB", toastAfter(() -> PnSDK.facebookFeedWithImage(main, image, null, feeds::add)));
        // Without the Facebook app, the image feed shows the install toast and reports error to
        // the callback.
        assertEquals("error", feeds.get(0));

        installApp("com.facebook.katana");
        // Once the app is installed, the image feed opens FacebookActivity.
        PnSDK.facebookFeedWithImage(main, image, feeds::add);
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", share.intent.getComponent().getClassName());
        // the user backs out of Facebook's dialog
        Bundle error = new Bundle();
        error.putString("error_type", "UserCanceled");
        // The cancel answer copies the request's bridge arguments and adds an error bundle of type
        // UserCanceled, which the callback reports as cancel.
        Bundle bridge = new Bundle(share.intent.getBundleExtra("com.facebook.platform.protocol.BRIDGE_ARGS"));
        bridge.putBundle("error", error);
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_CANCELED,
                new Intent(share.intent).putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", bridge));
        assertEquals("cancel", feeds.get(1));
    }

    @Test
    public void instagramFeedWithImage() throws Exception {
        final PnMainActivity main = openSignInPage(game);
        final Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertEquals("ALERT_INSTALL_INSTAGRAM", toastAfter(() -> PnSDK.instagramFeedWithImage(main, image, null)));
        // Without Instagram installed, only the install toast appears and no activity starts.
        assertNull(shadowOf(main).getNextStartedActivity());

        installApp("com.instagram.android");
        // External storage is reported mounted and lastClick cleared, the state the share below
        // runs under.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PnUtils.lastClick = 0;
        PnSDK.instagramFeedWithImage(main, image);
        // The image goes to a chooser wrapping a send intent aimed at Instagram. The image is a
        // content URI from the SDK's file provider, and decoding its stream shows the bitmap was
        // written.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("image/*", send.getType());
        android.net.Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pn.sdk.fileprovider", photo.getAuthority());
        assertNotNull(BitmapFactory.decodeStream(main.getContentResolver().openInputStream(photo)));
        // a second share within three seconds is dropped
        PnSDK.instagramFeedWithImage(main, image);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void feedWithFileOpensAnImageChooser() throws Exception {
        // An 8x8 PNG written to the cache dir is the file to share.
        File file = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PnSDK.feedWithFile(game, file.getAbsolutePath(), null);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
