/*
 * Drives the share, message and friend-query plug-ins (SystemFriend, WhatsAppFriend,
 * InstagramFriend) against a Robolectric activity and checks the intents they start and the
 * results they report into IT.pluginRets. Each test builds a fresh activity, makes it INTLSDK's
 * current one and clears the result list, so started() and lastResult() see only that test's work.
 * The req helper fills an INTLFriendReqInfo whose type_ picks the share kind. The asserted intents
 * show 10000 as text, 10001 as a link, 10002 as an image and 10004 as a video. Files to share are
 * written into the activity's files directory, and installApp makes a target package appear
 * installed.
 */
package com.fenvitix.friend;

import static com.pn.sdk.provider.PnTestHost.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.tools.IT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FriendPluginsTest {
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    /**
     * Sequence id "seq-1" and 201 are passed as the base params of every call in these tests.
     */
    private final INTLBaseParams params = new INTLBaseParams("seq-1", 201);

    @Before
    public void setUp() {
        // The controller is kept so that a test can later drive the activity through pause, stop
        // and destroy.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        INTLSDK.setActivityCur(activity);
        IT.pluginRets.clear();
    }

    private static INTLFriendReqInfo req(int type, String description, String link, String image, String media, String extraJson) {
        INTLFriendReqInfo info = new INTLFriendReqInfo();
        info.type_ = type;
        info.description_ = description;
        info.link_ = link;
        info.image_path_ = image;
        info.media_path_ = media;
        info.extra_json_ = extraJson;
        return info;
    }

    private INTLResult lastResult() {
        return IT.pluginRets.get(IT.pluginRets.size() - 1).result;
    }

    private Intent started() {
        // Removes and returns the oldest start not yet read, or null when none is left. Each call
        // therefore moves on to the next intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void addShareTarget(String pkg, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activityName;
        // Registered against a text/plain ACTION_SEND intent, so the target appears when the
        // package manager resolves share targets of that kind.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private String writeFile(String name, boolean image) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An image is a real 4x4 PNG so that it can be decoded. Any other file is 3 bytes, and
            // the Instagram test checks that length after the file is copied.
            if (image) Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[]{1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    @Test
    public void systemShareOpensChooserAndReportsChosenApp() throws Exception {
        new SystemFriend("seq-1").share(params, req(10001, "Hi", "https://l.example/x", null, null, "{}"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The description and the link are joined with a newline into the shared text.
        assertEquals("Hi\nhttps://l.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, lastResult().ret_code_);

        // The system fills the chosen component into the sender SystemFriend handed the chooser.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        // Fires the chooser's callback sender as the system would after a pick. Idling the main
        // looper lets the callback run, and the result message becomes the flattened component
        // name, package/class.
        sender.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity")), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.whatsapp/com.whatsapp.ShareActivity", lastResult().ret_msg_);
    }

    @Test
    public void systemShareImageUsesContentUri() throws Exception {
        new SystemFriend("seq-1").share(params, req(10002, "", null, writeFile("pic.png", true), null, "{}"));
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the system provider's authority with read
        // permission granted, not as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.pn.sdk.system.provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void systemShareChooserFilters() {
        addShareTarget("com.whatsapp", "com.whatsapp.Conversation");
        addShareTarget("com.other", "com.other.ShareActivity");
        addShareTarget("com.third", "com.third.Main");
        // Shared tail of the extra JSON. As the assertions show, the two lists together select
        // com.whatsapp and com.other, while com.third.Main matches neither.
        String lists = "\"match\":[\"com.whatsapp\"],\"contains\":[\"share\"]}";

        // Rule 2 (whitelist): only the matching targets, the first as the chooser's own intent.
        new SystemFriend("seq-1").share(params, req(10000, "Hi", null, null, null, "{\"rule\":2," + lists));
        Intent chooser = started();
        Intent main = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), main.getComponent());
        // The other matching target rides in EXTRA_INITIAL_INTENTS as an intent bound to its
        // package. com.third is offered in neither place.
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, initial.length);
        assertEquals("com.other", ((Intent) initial[0]).getPackage());

        // Rule 1 (blacklist): the matching targets are excluded.
        new SystemFriend("seq-1").share(params, req(10000, "Hi", null, null, null, "{\"rule\":1," + lists));
        Parcelable[] excluded = started().getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        // Both matches are excluded as full components, in the order they were registered.
        assertEquals(2, excluded.length);
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), excluded[0]);
        assertEquals(new ComponentName("com.other", "com.other.ShareActivity"), excluded[1]);
    }

    @Test
    public void whatsAppSharePerTypeAndCleanupOnDestroy() throws Exception {
        installApp("com.whatsapp");
        // This observer deletes the share directory when the activity is destroyed, which the end
        // of the test checks.
        activity.getLifecycle().addObserver(new WhatsAppLifeCycleObserver());
        WhatsAppFriend friend = new WhatsAppFriend("seq-1");

        friend.share(params, req(10000, "Hi", "https://l.example/x", null, null, null));
        Intent text = started();
        assertEquals("com.whatsapp", text.getPackage());
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // Type 10000 sends only the description and leaves out the link. Type 10001 below sends
        // only the link.
        assertEquals("Hi", text.getStringExtra(Intent.EXTRA_TEXT));

        friend.share(params, req(10001, "Hi", "https://l.example/x", null, null, null));
        assertEquals("https://l.example/x", started().getStringExtra(Intent.EXTRA_TEXT));

        friend.share(params, req(10002, null, null, writeFile("pic.png", true), null, null));
        Intent image = started();
        assertEquals("image/*", image.getType());
        Uri imageUri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // Image and video shares use the com.pn.sdk.provider authority, not the system share's.
        assertEquals("com.pn.sdk.provider", imageUri.getAuthority());

        friend.share(params, req(10004, null, null, null, writeFile("clip.mp4", false), null));
        Intent video = started();
        assertEquals("video/*", video.getType());
        assertEquals("com.pn.sdk.provider", ((Uri) video.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(0, lastResult().ret_code_);

        // The shares created this directory under the files dir. Destroying the activity through
        // the controller removes it.
        File shareDir = new File(activity.getFilesDir(), WhatsAppFileProvider.SHARE_DIRECTORY);
        assertTrue(shareDir.isDirectory());
        controller.pause().stop().destroy();
        assertFalse(shareDir.exists());
    }

    @Test
    public void whatsAppErrors() {
        WhatsAppFriend friend = new WhatsAppFriend("seq-1");
        friend.share(params, req(10000, "Hi", null, null, null, null));
        // Without the com.whatsapp package installed, the share reports code 15.
        assertEquals(15, lastResult().ret_code_);

        installApp("com.whatsapp");
        friend.share(params, req(10002, null, null, "", null, null));
        // With the app installed, an empty image path reports code 11 and starts nothing.
        assertEquals(11, lastResult().ret_code_);
        assertNull(started());
    }

    @Test
    public void instagramShareMessageAndQuery() throws Exception {
        InstagramFriend friend = new InstagramFriend("seq-1");
        friend.share(params, req(10002, null, null, writeFile("pic.png", true), null, null));
        // Before com.instagram.android is installed, the image share reports 15, the same code as
        // the uninstalled WhatsAppFriend case.
        assertEquals(15, lastResult().ret_code_);

        installApp("com.instagram.android");
        friend.share(params, req(10002, null, null, writeFile("pic.png", true), null, null));
        Intent image = started();
        assertEquals("com.instagram.android", image.getPackage());
        assertEquals("image/*", image.getType());
        assertEquals("com.pn.sdk.instagram.provider", ((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        friend.share(params, req(10004, null, null, null, writeFile("clip.mp4", false), null));
        Intent video = started();
        assertEquals("video/*", video.getType());
        assertEquals("com.pn.sdk.instagram.provider", ((Uri) video.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Only one file is in instagram_share after two image shares and a video share. Its 3
        // bytes match the video written by writeFile.
        File[] copied = new File(activity.getFilesDir(), "instagram_share").listFiles();
        assertEquals(1, copied.length);
        assertEquals(3, copied[0].length());

        friend.sendMessage(params, req(10001, null, "https://l.example/x", null, null, null));
        // sendMessage of type 10001 carries the link as the intent's text.
        assertEquals("https://l.example/x", started().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, lastResult().ret_code_);

        friend.queryFriends(params, 0, 10, false);
        // queryFriends is answered with code 7, not with a friend list.
        assertEquals(7, lastResult().ret_code_);
    }
}
