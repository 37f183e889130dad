package com.pn.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.tencent.msgame.GameStartActivity;
import com.tencent.msgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Unity engine's part, with Robolectric as the Android host: the launcher hands a deep link to
 * GameStartActivity, which starts the game shell; then the game script makes a few of its calls and
 * the messages UnitySendMessage received are printed. MainActivity's engine libraries load as
 * Robolectric no-ops (instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.msgame.MainActivity")
public class ExampleUnityHost {

    @Test
    public void runTheGameShell() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("msgame://invite?code=42"));
        GameStartActivity start = Robolectric.buildActivity(GameStartActivity.class, link).create().get();
        Intent forwarded = shadowOf(start).getNextStartedActivity();
        System.out.println("GameStartActivity started " + forwarded.getComponent().getShortClassName() + " with " + forwarded.getData());

        MainActivity game = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        System.out.println("script: GetFreeDiskSpace=" + game.GetFreeDiskSpace() + " MiB, GetTotalDiskSpace="
                + game.GetTotalDiskSpace() + " MiB, GetAppsFlyerUID=" + game.GetAppsFlyerUID()
                + ", GetCanStopPainless=" + game.GetCanStopPainless()
                + ", CheckPermission(RECORD_AUDIO)=" + game.CheckPermission(Manifest.permission.RECORD_AUDIO));

        game.RequestMicrophoneDynamicPermissions();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        System.out.println("script: RequestMicrophoneDynamicPermissions asked for " + String.join(", ", asked.requestedPermissions));
        // The user denies the first and grants the second.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.onRequestPermissionsResult(asked.requestCode, new String[]{asked.requestedPermissions[0]}, new int[]{-1});
        game.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        game.CloseSplash();
        ShadowLooper.idleMainLooper();
        System.out.println("script: scanFile(missing) = " + game.scanFile("/no/such/shot.png"));

        for (String[] m : UnityPlayer.sentMessages) {
            System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", " + m[2] + ")");
        }
    }
}
