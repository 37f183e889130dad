/*
 * Declares the time, view, disable and pause/resume hooks a splash screen offers.
 */
package com.tencent.msgame.splash;

import android.view.View;

interface ISplashscreen
{
    int getCurrentTime();
    int getVideoTotalTime();
    View getView();
    void Disable();
    boolean getCanStopPainless();

    void onPause();
    void onResume();
}
