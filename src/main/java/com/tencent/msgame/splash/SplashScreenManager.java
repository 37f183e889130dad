/*
 * Builds either a video or a static splash view at construction, chosen by the useVideo flag, and
 * forwards lifecycle, timing and listener calls to whichever one exists. The constructor sets only
 * one of the two fields. After Disable both are null, so time queries return 0, the stop check
 * returns true and getView returns null.
 */
package com.tencent.msgame.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class SplashScreenManager {
    public static enum ScaleMode
    {
        Center,     // 居中不拉伸
        Fit,        // 等比例放缩
        Fill,       // 充满屏幕
        None,
    }

    public static final int PLAYBACK_STARTING   = 0;
    public static final int PLAYBACK_STARTED    = 1;
    public static final int PLAYBACK_FAILED     = 2;
    public static final int PLAYBACK_DONE       = 3;
    public static final int PLAYBACK_PAUSE      = 4;

    /**
     * Set once in the constructor and not cleared by Disable, so getView keeps taking the video
     * branch even after that field is nulled.
     */
    private boolean mUseVideo = false;
    private StaticSplashscreen m_SplashScreen;
    private VideoSplashscreen m_VideoSplashScreen;

    public SplashScreenManager(Context context, boolean useVideo, ScaleMode scaleMode, boolean useNewVideo) {
        mUseVideo = useVideo;
        if (useVideo) {
            Log.i("Unity", "[SplashScreenManager] on create video splash");
            m_VideoSplashScreen = new VideoSplashscreen(context, scaleMode, true, useNewVideo);
        } else{
            Log.i("Unity", "[SplashScreenManager] on create static splash");
            m_SplashScreen = new StaticSplashscreen(context, scaleMode);
        }
    }

    public boolean IsVideoSplash(){
        return m_VideoSplashScreen != null;
    }

    public boolean getCanStopPainless(){
        if (m_VideoSplashScreen != null){
            return m_VideoSplashScreen.getCanStopPainless();
        }

        if (m_SplashScreen != null){
            return m_SplashScreen.getCanStopPainless();
        }

        // Reached when neither view exists, as after Disable, so there is nothing left to
        // interrupt.
        return true;
    }

    public void SetVideoPlayListener(VideoPlayListener videoPlayListener){
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.SetVideoPlayListener(videoPlayListener);
        }
    }

    /**
     * Only the video view gets a Disable call before its reference is dropped. A second call does
     * nothing, because both fields are already null.
     */
    public void Disable() {
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.Disable();
            m_VideoSplashScreen = null;
        }

        m_SplashScreen = null;
    }

    public View getView(){
        if (mUseVideo)
        {
            return m_VideoSplashScreen;
        } else
        {
            return m_SplashScreen;
        }
    }

    /**
     * Only a video splash receives pause and resume; a static splash gets no call.
     */
    public void onPause(){
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.onPause();
        }
    }

    public void onResume(){
        if (m_VideoSplashScreen != null) {
            m_VideoSplashScreen.onResume();
        }
    }

    /**
     * Also returns 0 for a static splash or after Disable, so 0 alone does not mean playback is at
     * its start.
     */
    public int getVideoCurrentTime(){
        if (m_VideoSplashScreen != null) {
            return m_VideoSplashScreen.getCurrentTime();
        }

        return 0;
    }

    public int getVideoTotalTime(){
        if (m_VideoSplashScreen != null) {
            return m_VideoSplashScreen.getVideoTotalTime();
        }

        return 0;
    }
}
