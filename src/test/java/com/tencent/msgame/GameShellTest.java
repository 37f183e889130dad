/*
 * Runs the game shell's activities under Robolectric against the UnityPlayer, GCloudAppLifecycle,
 * INTLSDK and CrashReport classes on the test classpath, whose static fields record what the shell
 * did. setUp empties UnityPlayer.sentMessages and installs a fresh GCloudAppLifecycle instance, so
 * each test starts with no recorded messages or lifecycle events. The tests cover the launch
 * hand-off from GameStartActivity to MainActivity, permission results reported to script, settings
 * intents and device figures, the gallery copy and scan, the splash video choice and the restart.
 */
package com.tencent.msgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.fenvitix.api.INTLSDK;
import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.msgame.splash.VideoSplashscreen;
import com.unity3d.player.UnityPlayer;
import com.uqm.crashsight.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
// Instrumenting MainActivity turns its System.loadLibrary calls (the engine's libraries) into Robolectric
// no-ops; its System.currentTimeMillis then reads Robolectric's clock.
@Config(instrumentedPackages = "com.tencent.msgame.MainActivity")
public class GameShellTest {
    /**
     * The method name the shell uses when it reports a permission result to the script through
     * UnityPlayer.
     */
    private static final String RESULT = "RequestPermissionsResultCallback";

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        GCloudAppLifecycle.Instance = new GCloudAppLifecycle();
    }

    private static ViewGroup player(MainActivity main) {
        // The player view is the first child of the content frame, and the splash sits inside it
        // as its child.
        return (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String lastMessage() {
        // Each sent message is held as object, method and argument; only the last one is checked,
        // and its argument is returned.
        String[] m = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("AndroidCallListener", m[0]);
        assertEquals(RESULT, m[1]);
        return m[2];
    }

    @Test
    public void launchHandsTheIntentToMainActivityWhichSetsEverythingUp() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("msgame://open?id=7")).putExtra("k", "v");
        // Only create is run, because GameStartActivity forwards the intent and finishes there.
        GameStartActivity start = Robolectric.buildActivity(GameStartActivity.class, launch).create().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        // The forwarded intent keeps the launch's action, data and extras.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(launch.getData(), next.getData());
        assertEquals("v", next.getStringExtra("k"));
        assertTrue(start.isFinishing());
        // GameConfig.ini says LOG_FILE=1, so the Java log also goes to a file.
        File[] logs = start.getExternalFilesDir("/LogFiles/General/Logcats").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("GameStartActivity onCreate end"));

        // setup runs create, start and resume on the forwarded intent, which is how the deep link
        // reaches INTLSDK.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = c.get();
        assertTrue(CrashReport.enabled);
        assertEquals("1.0.1", CrashReport.appVersion);
        assertSame(main, UnityPlayer.currentActivity);
        assertTrue(player(main).getChildAt(0) instanceof VideoSplashscreen);
        assertEquals(Arrays.asList("com.gsdk.gcloud.GCloudAppLifecycleListener",
                "com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle"), GCloudAppLifecycle.Instance.observers);
        assertSame(main, INTLSDK.getActivityCur());
        assertTrue(INTLSDK.isInitialized());
        assertEquals("msgame://open?id=7", INTLSDK.Deeplink.getLastUrl());

        // A notch 100 px deep on the left leaves the rest of the display as the safe area.
        assertArrayEquals(new int[4], main.GetSafeRect());
        // A cutout 100 px deep on the left gives a safe rect of left 100, top 0, and right and
        // bottom at the full real display size; on a 1080×1920 display it reads {100, 0, 1080,
        // 1920}.
        player(main).dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(100, 0, 0, 0), null, null, null, null)).build());
        Point size = new Point();
        main.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertArrayEquals(new int[]{100, 0, size.x, size.y}, main.GetSafeRect());

        // A new intent passes its deep link on, replacing the last URL.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("msgame://open?id=8")));
        assertEquals("msgame://open?id=8", INTLSDK.Deeplink.getLastUrl());
        c.pause().stop().destroy();
        // Destroy turns crash reporting off, and every callback, onNewIntent included, was relayed
        // to the lifecycle in order.
        assertFalse(CrashReport.enabled);
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent", "onPause", "onStop", "onDestroy"),
                GCloudAppLifecycle.Instance.events);
    }

    @Test
    public void permissionResultsReachTheScriptWithTheirCodes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the app declares what the script asks for, so the device asks the player rather than denying
        assertTrue(Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(Arrays.asList(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // The microphone request uses code 100 and asks for MODIFY_AUDIO_SETTINGS before
        // RECORD_AUDIO.
        main.RequestMicrophoneDynamicPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);

        String mic = Manifest.permission.RECORD_AUDIO;
        // The argument reads code-permission-state. A denial without rationale reports 2, e.g.
        // "100-android.permission.RECORD_AUDIO-2"; a denial with rationale reports 1; a grant
        // reports 0.
        main.onRequestPermissionsResult(100, new String[]{mic}, new int[]{-1});
        assertEquals("100-" + mic + "-2", lastMessage());
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(mic, true);
        main.onRequestPermissionsResult(100, new String[]{mic}, new int[]{-1});
        assertEquals("100-" + mic + "-1", lastMessage());
        // The permission is granted before the result arrives, so the state and the result of 0
        // agree.
        shadowOf(main.getApplication()).grantPermissions(mic);
        main.onRequestPermissionsResult(100, new String[]{mic}, new int[]{0});
        assertEquals("100-" + mic + "-0", lastMessage());
        // Permission results are also relayed to the lifecycle, tagged with their request code.
        assertTrue(GCloudAppLifecycle.Instance.events.contains("onRequestPermissionsResult:100"));

        // A granted permission is not asked for again, and a result without a request code is not reported.
        assertTrue(main.CheckPermission(mic));
        main.RequestPermissions(new String[]{mic});
        // No new request is made for a granted permission, so the last request is still the same
        // object.
        assertSame(request, shadowOf(main).getLastRequestedPermission());
        main.onRequestPermissionsResult(0, new String[]{mic}, new int[]{0});
        // There are three messages, one per reported result; the code 0 result added none.
        assertEquals(3, UnityPlayer.sentMessages.size());
    }

    @Test
    public void settingsScreensAndDeviceFigures() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.GotoSystemSetting();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + main.getPackageName(), details.getData().toString());
        main.GotoNotificationSystemSetting();
        Intent notify = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.getAction());
        assertEquals(main.getPackageName(), notify.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // With 4096-byte blocks, 1000 blocks are 4,096,000 bytes, which is 3 whole MiB. Both 300
        // free blocks (1,228,800 bytes) and 256 available blocks (1,048,576 bytes) give 1 MiB, so
        // both figures are whole MiB rounded down.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 256); // 4 KiB blocks
        assertEquals(1, main.GetFreeDiskSpace());
        assertEquals(3, main.GetTotalDiskSpace());
        shadowOf((BatteryManager) main.getSystemService(Context.BATTERY_SERVICE))
                .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1500);
        // The battery current is passed through as the raw property value, sign kept.
        assertEquals(-1500, main.GetBatteryCurrentNow());
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertEquals("46001", main.GetSimOperator());
        // The UID is non-empty and stays the same on a second call.
        String uid = main.GetAppsFlyerUID();
        assertFalse(uid.isEmpty());
        assertEquals(uid, main.GetAppsFlyerUID());
    }

    @Test
    public void scanFileCopiesIntoTheGalleryFolderAndAsksForAScan() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A missing source file returns false and asks for no scan.
        assertFalse(main.scanFile(new File(main.getCacheDir(), "missing.png").getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        File shot = new File(main.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        main.scanFile(shot.getPath()); // no media scanner answers on this host, so the result is false
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        // The copy lands in a folder named msgame under a name ending in the source's name, with
        // all three bytes.
        File copy = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals("msgame", copy.getParentFile().getName());
        assertTrue(copy.getName().endsWith("shot.png"));
        assertEquals(3, copy.length());
    }

    @Test
    public void closeSplashRemovesItAndASavedTimeSwitchesTheNextLaunchToTheNewVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.CloseSplash();
        // CloseSplash posts its work, so the main looper is idled before the player is checked for
        // an empty child list.
        shadowMainLooper().idle();
        assertEquals(0, player(main).getChildCount());

        // MainActivity reads Robolectric's clock (see the class note).
        long switchAt = ShadowSystem.currentTimeMillis() / 1000 + 100;
        // The switch time is 100 s ahead, so the next launch still plays the old video; once the
        // clock moves 101 s the time has passed and the new one plays.
        main.SaveVideoChangeTimeInSeconds(switchAt);
        assertEquals("Videos/Video_Splash.tab.mp4", splashVideoOfNextLaunch(main));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(101));
        assertEquals("Videos/Video_Splash.tab_New.mp4", splashVideoOfNextLaunch(main));
    }

    /** The asset the next launch's splash plays (the default screen is narrow, so a ".tab" one). */
    private static String splashVideoOfNextLaunch(MainActivity previous) throws Exception {
        // Each asset file descriptor becomes a data source named by its start offset, so the
        // played source can be matched to an asset by offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "@" + offset);
        // Every source is given a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        // Keeps the MediaPlayer the splash creates, so its data source can be read.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> created[0] = mp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoSplashscreen splash = (VideoSplashscreen) player(main).getChildAt(0);
        // The splash sets its player's data source once its surface exists, so surfaceCreated is
        // called by hand.
        splash.surfaceCreated(splash.getHolder());
        DataSource played = shadowOf(created[0]).getDataSource();
        // Each asset under Videos is compared by start offset, and null comes back if none
        // matches.
        for (String name : previous.getAssets().list("Videos")) {
            if (DataSource.toDataSource("@" + previous.getAssets().openFd("Videos/" + name).getStartOffset()).equals(played)) {
                return "Videos/" + name;
            }
        }
        return null;
    }

    @Test
    public void restartAppFinishesAndStartsTheLauncherBeforeExiting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // This security manager turns System.exit into a SecurityException carrying the status, so
        // the test keeps running past the exit; every other permission check passes. The previous
        // manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            main.RestartApp();
            fail("the process should have exited");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Before exiting, the activity finished, started the launcher with
        // FLAG_ACTIVITY_CLEAR_TOP, and killed its own process.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.pn.sdk.activitys.PnAppStartUpActivity", next.getComponent().getClassName()); // the launcher
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
