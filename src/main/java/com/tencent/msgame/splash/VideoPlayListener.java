/*
 * Receives video playback callbacks: an int state change plus MediaPlayer prepared, resize,
 * completion and error events.
 */
package com.tencent.msgame.splash;

import android.media.MediaPlayer;

public interface VideoPlayListener {
    public void onStateChange(int state);

    public void onPrepared(MediaPlayer mediaPlayer);

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    // 播放结束
    public void onCompletion(MediaPlayer mp);

    public boolean onError(MediaPlayer mp, int what, int extra);
}
