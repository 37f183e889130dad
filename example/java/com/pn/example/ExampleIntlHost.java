/*
 * Stands in for the INTL SDK when calling its friend and AppsFlyer plug-ins under Robolectric. It
 * sets up an activity and a lifecycle observer and makes WhatsApp and Instagram look installed. It
 * then calls each plug-in with a shared INTLBaseParams and prints any Intent that call started.
 * Plug-in results collect in IT.pluginRets, which the last loop prints; the invite-link result
 * comes later than the call that asks for it, so the test polls for it before printing.
 */
package com.pn.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.extend.AppsFlyerExtend;
import com.fenvitix.friend.InstagramFriend;
import com.fenvitix.friend.SystemFriend;
import com.fenvitix.friend.WhatsAppFriend;
import com.fenvitix.tools.IT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the INTL SDK's part for its plug-ins: it creates each with a sequence id, calls it, and
 * prints what the plug-in handed back through IT.onPluginRetCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleIntlHost {

    /**
     * Fills the four request fields the plug-ins read; a null argument leaves its field null, as
     * the image-share call below relies on.
     */
    private static INTLFriendReqInfo req(int type, String description, String link, String extraJson) {
        INTLFriendReqInfo info = new INTLFriendReqInfo();
        info.type_ = type;
        info.description_ = description;
        info.link_ = link;
        info.extra_json_ = extraJson;
        return info;
    }

    @Test
    public void run() throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        INTLSDK.setActivityCur(activity);
        INTLSDK.initialize(activity);
        // Its onDestroy runs every handler in WhatsAppLifeCycleObserver's static queue, so
        // handlers queued by the WhatsApp shares see the activity's destruction.
        activity.getLifecycle().addObserver(new WhatsAppLifeCycleObserver());
        for (String pkg : new String[]{"com.whatsapp", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Registers each package with Robolectric's package manager, so lookups for it succeed
            // during this test.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }

        // 201 is the same observer number that SystemShareBroadcast reports the chosen share
        // target to.
        INTLBaseParams params = new INTLBaseParams("seq-1", 201);
        new SystemFriend("seq-1").share(params, req(10001, "Join me", "https://example.com/invite", "{\"rule\":1,\"match\":[\"com.whatsapp\"]}"));
        // getNextStartedActivity removes the Intent it returns, so each print shows only what the
        // call just above started, or null.
        System.out.println("System share -> " + shadowOf(activity).getNextStartedActivity());
        new WhatsAppFriend("seq-1").share(params, req(10000, "Join me", null, null));
        System.out.println("WhatsApp share -> " + shadowOf(activity).getNextStartedActivity());
        new WhatsAppFriend("seq-1").share(params, req(10002, null, null, null)); // an image share with no image path
        InstagramFriend instagram = new InstagramFriend("seq-1");
        instagram.sendMessage(params, req(10001, null, "https://example.com/invite", null));
        System.out.println("Instagram message -> " + shadowOf(activity).getNextStartedActivity());
        instagram.queryFriends(params, 0, 10, false);

        // The host starts AppsFlyer before its plug-in asks for links; its host setting points at this machine.
        AppsFlyerLib.getInstance().setHost("", "localhost");
        AppsFlyerLib.getInstance().init("dev-key", null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity.getApplicationContext());
        // The distinct sequence ids passed per call (seq-2 to seq-4) tell the results in
        // IT.pluginRets apart.
        AppsFlyerExtend appsFlyer = new AppsFlyerExtend("seq-2");
        appsFlyer.getAppsFlyerUID("{}", "seq-2");
        appsFlyer.logEvent("{\"af_revenue\":\"1.99\"}", "seq-3");
        // Counted before asking, so the loop below can tell when the invite link's result has
        // arrived.
        int before = IT.pluginRets.size();
        appsFlyer.generateInviteLinkUrl("{\"channel\":\"whatsapp\",\"campaign\":\"spring\"}", "seq-4");
        // Waits 100 ms at a time, at most 300 times (30 seconds), until one more result shows up;
        // on timeout it simply goes on and prints what is there.
        for (int i = 0; i < 300 && IT.pluginRets.size() == before; i++) Thread.sleep(100);

        for (IT.PluginRet ret : IT.pluginRets) System.out.println("plug-in result " + ret);
    }
}
