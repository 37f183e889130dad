/*
 * Uses Robolectric's fake media player to see which source a VideoSplashscreen hands its player.
 * setUp makes every file-descriptor source read as "size@offset", gives every source a 2000 ms
 * duration, and keeps each newly created player in a field. The tests cover three things: the
 * states reported while the bundled video plays, the choice among four bundled videos by surface
 * shape and the new flag, and the conditions under which an override video named in
 * LauncherVideo.json is played instead.
 */
package com.tencent.msgame.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSplashscreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the create listener and overwritten by each splash built, so it must be read right
     * after building.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        // A player's source is named by the size of the file behind it and the offset into it, so an
        // asset (inside the resource package) and an outside file can be told apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try (FileInputStream in = new FileInputStream(fd)) {
                // A 40-byte file read from offset 0 becomes "40@0", which is the source the
                // override test builds directly.
                return in.getChannel().size() + "@" + offset;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // Every source reports 2000 ms of duration and no preparation delay; the total time of 2
        // expected below comes from this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // The override test writes under the external files directory, so storage is reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Passes an asset through the same transform, so it compares equal to the player's source only
     * when the splash opened that asset: same package file size and same start offset inside it.
     */
    private DataSource asset(String name) throws IOException {
        AssetFileDescriptor fd = app.getAssets().openFd(name);
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
    }

    /** Builds a splash on a surface of the given size and returns the source its player was given. */
    private DataSource playedSource(int width, int height, boolean useNew) {
        VideoSplashscreen splash = new VideoSplashscreen(app, SplashScreenManager.ScaleMode.Fill, true, useNew);
        // The size is reported before the surface is created, so the splash has its shape when it
        // picks a video.
        splash.surfaceChanged(splash.getHolder(), 0, width, height);
        splash.surfaceCreated(splash.getHolder());
        return shadowOf(player).getDataSource();
    }

    @Test
    public void playsTheAssetVideoAndReportsItsStates() throws IOException {
        List<Integer> states = new ArrayList<>();
        SplashScreenManager sm = new SplashScreenManager(app, true, SplashScreenManager.ScaleMode.Fill, false);
        sm.SetVideoPlayListener(new VideoPlayListener() {
            public void onStateChange(int state) { states.add(state); }
            public void onPrepared(MediaPlayer mp) {}
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {}
            public void onCompletion(MediaPlayer mp) {}
            public boolean onError(MediaPlayer mp, int what, int extra) { return false; }
        });
        VideoSplashscreen splash = (VideoSplashscreen) sm.getView();
        splash.surfaceChanged(splash.getHolder(), 0, 2400, 1080);
        splash.surfaceCreated(splash.getHolder());
        assertEquals(asset("Videos/Video_Splash.mp4"), shadowOf(player).getDataSource());

        // Runs what has been posted to the main looper so far, before the size report is fed in.
        shadowMainLooper().idle();
        splash.onVideoSizeChanged(player, 64, 36); // the decoder's report, which starts playback
        assertTrue(player.isPlaying());
        assertFalse(sm.getCanStopPainless());
        // The 2000 ms duration is expected to show as 2, in whole seconds.
        assertEquals(2, sm.getVideoTotalTime());

        sm.onPause();
        sm.onResume();
        // Three seconds runs past the end of the 2-second video.
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        // Exactly four state changes are expected, across the start, the pause/resume pair and the
        // end of the video.
        assertEquals(List.of(1, 4, 1, 3), states);
        // Expected true only now that playback has ended, unlike during playback above.
        assertTrue(sm.getCanStopPainless());
    }

    @Test
    public void narrowScreensTakeTheTabVideoAndTheNewFlagTheNewOne() throws IOException {
        // 1024x768 (ratio about 1.33) takes the .tab video and 2400x1080 (about 2.22) the regular
        // one; useNew picks the _New variant of each, named .tab_New and _New respectively.
        assertEquals(asset("Videos/Video_Splash.tab.mp4"), playedSource(1024, 768, false));
        assertEquals(asset("Videos/Video_Splash.mp4"), playedSource(2400, 1080, false));
        assertEquals(asset("Videos/Video_Splash.tab_New.mp4"), playedSource(1024, 768, true));
        assertEquals(asset("Videos/Video_Splash_New.mp4"), playedSource(2400, 1080, true));
    }

    @Test
    public void overrideVideoPlaysOnlyWhenItsWindowSizeAndPlaceCheckOut() throws Exception {
        File base = app.getExternalFilesDir("");
        File dir = new File(base, "source/LauncherVideo");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "v.mp4"))) {
            out.write(new byte[40]); // check value 40 % 16 + 8 = 16
        }
        // A sibling folder outside the external files directory, reached below by a path that
        // starts with "../".
        File outside = new File(base.getParentFile(), base.getName() + "-x");
        outside.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(outside, "outside.mp4"))) {
            out.write(new byte[40]);
        }
        // The window's opening and ending times are written in seconds.
        long now = System.currentTimeMillis() / 1000;
        DataSource override = DataSource.toDataSource("40@0");

        writeOverride(dir, "source/LauncherVideo/v.mp4", now - 60, now + 60, 16);
        // The window is open now and the check 16 matches, so the override is expected to play.
        assertEquals(override, playedSource(2400, 1080, false));

        // 15 does not match 40 % 16 + 8 = 16, so the bundled asset is expected instead.
        writeOverride(dir, "source/LauncherVideo/v.mp4", now - 60, now + 60, 15);
        assertEquals(asset("Videos/Video_Splash.mp4"), playedSource(2400, 1080, false));

        // The window closed a minute ago, so the asset plays even though the check fits.
        writeOverride(dir, "source/LauncherVideo/v.mp4", now - 120, now - 60, 16);
        assertEquals(asset("Videos/Video_Splash.mp4"), playedSource(2400, 1080, false));

        // The path leaves the LauncherVideo folder through "..", and is expected to be refused
        // even though size, time and check all fit.
        writeOverride(dir, "../" + base.getName() + "-x/outside.mp4", now - 60, now + 60, 16);
        assertEquals(asset("Videos/Video_Splash.mp4"), playedSource(2400, 1080, false));
    }

    /**
     * Replaces LauncherVideo.json on each call, with the same entry under both screen keys, so the
     * result does not depend on which key the splash reads for a given surface shape.
     */
    private static void writeOverride(File dir, String path, long open, long end, int check) throws Exception {
        String entry = new org.json.JSONObject().put("TimiVideoPath", path).put("TimiVideoOpeningTime", open)
                .put("TimiVideoEndingTime", end).put("TimiVideoMD5", check).toString();
        String json = "{\"SmallScreenRation\":" + entry + ",\"LargeScreenRation\":" + entry + "}";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "LauncherVideo.json"))) {
            out.write(json.getBytes("UTF-8"));
        }
    }
}
