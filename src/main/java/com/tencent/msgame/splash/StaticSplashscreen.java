package com.tencent.msgame.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The splash without a video: a plain black view that never holds up closing and has no play
 * time.
 */
public class StaticSplashscreen extends View implements ISplashscreen
{
    public StaticSplashscreen(Context inContext, SplashScreenManager.ScaleMode inScaleMode)
    {
        super(inContext);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean getCanStopPainless()
    {
        return true;
    }

    @Override
    public int getCurrentTime()
    {
        return 0;
    }

    @Override
    public int getVideoTotalTime()
    {
        return 0;
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public void Disable()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }
}
