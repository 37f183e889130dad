/*
 * Plays a splash video on a SurfaceView and reports when the splash may close. The surface
 * callbacks drive everything: surfaceCreated builds a MediaPlayer, picks a video source and
 * prepares it asynchronously. onPrepared and onVideoSizeChanged each set a flag, and whichever
 * arrives second starts playback and sizes the view through updateVideoLayout. The player is
 * created per surface: surfaceDestroyed saves the position and releases it, and the next
 * surfaceCreated builds a new one that seeks back to that position. Every state change goes
 * through changeState, which keeps mState in step with the optional listener that
 * getCanStopPainless and outside callers rely on.
 */
package com.tencent.msgame.splash;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSplashscreen extends SurfaceView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, ISplashscreen, MediaPlayer.OnBufferingUpdateListener
{
    /**
     * Gates every diagnostic line; the Log helper and a few explicit LOG checks both read it.
     */
    private static boolean LOG = true;
    /**
     * Prefixes each message so all splash output shares one tag and can be filtered together.
     */
    private static void Log(String str)
    {
        if(LOG)
        {
            Log.i("UnityJava", "[VideoSplashScreen] " + str);
        }
    }

    private final SurfaceHolder mVideoHolder;
    /**
     * Owned by this view: created in CreateVideoPlayer, and released and set to null in Disable or
     * surfaceDestroyed, so every use must null-check it.
     */
    private MediaPlayer mMediaPlayer;
    private final Context mContext;

    //为true时使用新版闪屏视频资源
    private boolean mIsUseNewSplashVideo;

    //为true时需等待视频正常停止或出错后才能关闭闪屏
    private volatile boolean mPlayToVideoEnd = false;

    //为true表示调用异步线程进行视频准备，不阻塞主线程
    private boolean mUseAsyncPrepare = true;

    //在surface创建成功后变为true
    private boolean mSurfaceCreated = false;

    //如果视频大小已经知道，则为true
    private boolean mIsVideoSizeKnown = false;

    //如果视频已准备好可以开始播放，则变为true
    private boolean mIsVideoReadyToBePlayed = false;

    // 记录当前视频播放的位置
    private int curPosition = 0;

    /**
     * Written only through changeState, so the listener sees every transition; volatile because
     * getCanStopPainless may read it from a thread other than the player callbacks.
     */
    private volatile int mState;

    //0未初始化 (构造; surfaceDestroyed)
    //1正常播放 (startVideoPlayback; onResume)
    //2错误 (创建播放器失败; 播放器不存在)
    //3正常停止 (Disable; 播放完成)
    //4暂停 (onPause)

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Zero means not yet reported by surfaceChanged; updateCachedSurfaceSizeIfNeeded then
     * substitutes the display's real size.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Fixed at construction; chooses the sizing rule in updateVideoLayout.
     */
    private final SplashScreenManager.ScaleMode m_ScaleMode;

    /**
     * May stay null; every callback forward checks for that.
     */
    private VideoPlayListener  mVideoListener;//状态回调

    /**
     * mState becomes 0 here, but no listener can be attached yet, so that first transition is
     * never reported.
     */
    public VideoSplashscreen(Context inContext, SplashScreenManager.ScaleMode inScaleMode,
                             boolean isCanStopPainless,boolean isUseNewSplashVideo)
    {
        super(inContext);
        changeState(SplashScreenManager.PLAYBACK_STARTING);
        mPlayToVideoEnd = isCanStopPainless;

        m_ScaleMode = inScaleMode;
        mContext = inContext;
        mIsUseNewSplashVideo = isUseNewSplashVideo;

        mVideoHolder = getHolder();
        mVideoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this view as the holder callback is what triggers player creation once the
        // surface exists.
        mVideoHolder.addCallback(this);

        //将surface置于窗口顶层
        setZOrderOnTop(true);
    }

    /**
     * Example: with mPlayToVideoEnd true and the video still playing (state 1), this returns
     * false. After completion (3) or a failed player setup (2) it returns true. With
     * mPlayToVideoEnd false it is always true.
     */
    @Override
    public boolean getCanStopPainless()
    {
        synchronized(this) {
            Log("getCanStopPainless mState = " + mState);

            //需要播放到结束时，只有正常停止或出错才能关闭
            if(mPlayToVideoEnd) {

                if(mState == SplashScreenManager.PLAYBACK_DONE || mState == SplashScreenManager.PLAYBACK_FAILED) {
                    return true;
                }

                else {
                    return false;
                }
            }

            //如果不需要播放到结束，则为true
            else {
                return true;
            }
        }
    }

    /**
     * Acts only while the player is actually playing, so a second pause or a pause before
     * preparation changes nothing; the saved position is what onResume seeks back to.
     */
    @Override
    public void onPause()
    {
        Log("VideoSplashscreen onPause");
        if(mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            changeState(SplashScreenManager.PLAYBACK_PAUSE);
            curPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            Log("VideoSplashscreen onPause action");
        }
    }

    @Override
    public void onResume()
    {
        Log("VideoSplashscreen onResume");
        // Resumes only from state 4. If the surface was destroyed while paused, mState is already
        // 0 and the player null, so nothing happens here, and playback restarts later through
        // surfaceCreated at the saved position.
        if(mMediaPlayer != null && mState==SplashScreenManager.PLAYBACK_PAUSE)
        {
            mMediaPlayer.seekTo(curPosition);
            mMediaPlayer.start();
            changeState(SplashScreenManager.PLAYBACK_STARTED);
            Log("VideoSplashscreen onResume action");
        }
    }

    @Override
    public void Disable()
    {
        // Sets state 3 even when no player exists, which lets getCanStopPainless allow closing.
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        changeState(SplashScreenManager.PLAYBACK_DONE);
        Log("on disable");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
        Log("on surfaceChanged called " + format + " " + width + "x" + height );
        // Ignores callbacks that repeat the current size, so layout is not recomputed needlessly.
        if(mSurfaceWidth!=width||mSurfaceHeight!=height){
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            if(LOG){
                Log("surfaceChanged mSurfaceWidth: "+mSurfaceWidth+"|mSurfaceHeight:"+mSurfaceHeight);
            }
            // Before surfaceCreated there is no player to size against, so layout waits for
            // playback start.
            if(mSurfaceCreated)
            {
                updateVideoLayout();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        Log("surfaceDestroyed called");
        mSurfaceCreated = false;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        // Only a playing or paused splash falls back to 0. A stopped (3) or failed (2) state is
        // kept, so getCanStopPainless still allows closing after the surface goes away.
        if(mState == SplashScreenManager.PLAYBACK_STARTED || mState == SplashScreenManager.PLAYBACK_PAUSE){
            changeState(SplashScreenManager.PLAYBACK_STARTING);
        }
        // Teardown errors are only logged, so the flags above stay reset even if stop or release
        // fails.
        try{
            if (mMediaPlayer!=null) {
                // 记录当前播放的时间（获取当前播放的视频时间必须在 stop() 前执行。
                curPosition = mMediaPlayer.getCurrentPosition();

                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                Log("surfaceDestroyed called curPosition = "+curPosition);
            }
        }catch (Exception e){
            Log("surfaceDestroyed media player stop error: "+e.getMessage() + e);
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log("surfaceCreated called");
        // Each new surface gets a fresh player; the flags were cleared in surfaceDestroyed, so
        // playback again waits for both preparation and size.
        mSurfaceCreated = true;
        CreateVideoPlayer();
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer)
    {
        Log("onCompletion called");
        // Completion is the normal way to reach state 3, which is what lets the splash close when
        // it must play to the end.
        changeState(SplashScreenManager.PLAYBACK_DONE);
        if(mVideoListener != null) {
            mVideoListener.onCompletion(mediaplayer);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra)
    {
        if(LOG)
        {
            Log("onError called: what: " + what + ", extra: " + extra);
        }
        if(mVideoListener != null) {
            mVideoListener.onError(mediaplayer, what, extra);
        }
        // Returning false lets MediaPlayer go on to call onCompletion, which moves the state to 3;
        // this method itself never sets the error state.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height)
    {
        Log("onVideoSizeChanged called " + width + "x" + height);
        if(mVideoListener != null) {
            mVideoListener.onVideoSizeChanged(mediaplayer, width, height);
        }
        // A zero dimension would cause division by zero in the aspect math, so it is ignored; the
        // listener has already been told.
        if(width == 0 || height == 0)
        {
            Log("invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        // Playback needs both a prepared player and a known size. This covers the case where size
        // arrives after onPrepared; onPrepared covers the reverse order.
        if(mIsVideoReadyToBePlayed)
        {
            startVideoPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Log("onPrepared called");
        mIsVideoReadyToBePlayed = true;
        // Mirror of the check in onVideoSizeChanged, so playback starts no matter which callback
        // comes second.
        if(mIsVideoSizeKnown)
        {
            startVideoPlayback();
        }
        if(mVideoListener != null) {
            mVideoListener.onPrepared(mediaplayer);
        }
    }

    /**
     * Returns null when the asset is missing, which lets CreateVideoPlayer try the next name in
     * its fallback chain.
     */
    private AssetFileDescriptor getFileAssetOnPath(String inPath)
    {
        AssetFileDescriptor descriptor = null;
        try
        {
            descriptor = mContext.getAssets().openFd(inPath);
        }
        catch (IOException e)
        {
            Log("exception on open file: " + e.getMessage() + e+",path = "+inPath);
        }
        return descriptor;
    }

    /**
     * Looks for a replacement video under the app's external files directory and returns null on
     * any miss, so the packaged assets are used. The JSON must hold an entry for the current
     * aspect class, the current time must fall inside its window, the file must exist inside the
     * directory, and its check value must match. Example: a 1000-byte file gives 1000 % 16 + 8 =
     * 16, so TimiVideoMD5 must be 16.
     */
    private FileDescriptor getExternalFileDescriptor(float frameAspect)
    {
        FileDescriptor videoFile = null;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // 外部ストレージ領域からファイルを読み込む
                File externalVideoInfoFilePath = new File(mContext.getExternalFilesDir(""), "source/LauncherVideo/LauncherVideo.json");
                if (externalVideoInfoFilePath.exists()) {
                    // JSON に動画のパス、開始時間、終了時間、検証値が記録されている
                    FileInputStream is = new FileInputStream(externalVideoInfoFilePath);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();
                    String json = new String(buffer, "UTF-8");
                    JSONObject obj = new JSONObject(json);

                    JSONObject screenInfo = null;
                    // Uses the same aspect threshold as the packaged-asset choice in
                    // CreateVideoPlayer, so both sources split screens the same way.
                    if (frameAspect < 1.5238095238095237) {
                        screenInfo = obj.getJSONObject("SmallScreenRation");
                    } else {
                        screenInfo = obj.getJSONObject("LargeScreenRation");
                    }

                    String videoFileName = screenInfo.getString("TimiVideoPath");
                    long videoStartTime = screenInfo.getLong("TimiVideoOpeningTime");
                    long videoEndTime = screenInfo.getLong("TimiVideoEndingTime");
                    int videoMD5 = screenInfo.getInt("TimiVideoMD5");

                    // 現在時刻
                    long currentTime = System.currentTimeMillis();
                    // Converts milliseconds to seconds, because the JSON opening and ending times
                    // are compared in seconds, inclusive at both ends.
                    currentTime = currentTime / 1000;

                    File externalFilesDir = mContext.getExternalFilesDir("");
                    File externalVideoFilePath = new File(externalFilesDir, videoFileName);
                    if (currentTime >= videoStartTime && currentTime <= videoEndTime && externalVideoFilePath.exists()
                            && isInsideDirectory(externalFilesDir != null ? externalFilesDir : new File(""), externalVideoFilePath)) {
                        // ビデオファイルを読み込む前にファイルサイズから求めた検証値を確認
                        int curMd5 = (int) (externalVideoFilePath.length() % 16 + 8);
                        if (videoMD5 == curMd5) {
                            FileInputStream filein = new FileInputStream(externalVideoFilePath);
                            videoFile = filein.getFD();
                        }
                        else {
                            Log("[ReplaceSplashVideo] video file exist but md5 failed. targetMD5: " + videoMD5 + " curMD5: " + curMd5);
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log("Failed to read video file from an external directory.: " + e.getMessage() + e);
            videoFile = null;
        }

        return videoFile;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. A separator is
     * appended to the base so that "/data/files2/v.mp4" does not match base "/data/files"; only
     * "/data/files/..." does.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException
    {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Steps run in a fixed order: bind display, choose a data source, register callbacks, then
     * prepare. Any exception leaves state 2, so the splash can close instead of waiting forever.
     */
    private void CreateVideoPlayer()
    {
        try
        {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDisplay(mVideoHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // surfaceCreated can arrive before surfaceChanged, leaving the sizes at zero; filling
            // them from the display keeps the aspect below finite.
            updateCachedSurfaceSizeIfNeeded();

            // Example: 2400x1080 gives 2.22, above the threshold, so the plain video is chosen;
            // portrait or 2048x1536 (1.33) falls below it and tries the ".tab" video first.
            float frameAspect = (float)mSurfaceWidth / (float)mSurfaceHeight;
            if(LOG){
                Log("surfaceChanged mSurfaceWidth: "+mSurfaceWidth+", mSurfaceHeight:"+mSurfaceHeight+", frameAspect:"+frameAspect);
            }

            FileDescriptor videoFileDescriptor = getExternalFileDescriptor(frameAspect);
            if(videoFileDescriptor != null) {
                mMediaPlayer.setDataSource(videoFileDescriptor);
            }
            else {
                AssetFileDescriptor descriptor = null;
                // Fallback order: the ".tab" mp4, then the ".tab" webm (narrow frames only), then
                // the plain mp4, then the plain webm. The new-video flag only switches to the
                // "_New" file set.
                if(mIsUseNewSplashVideo)
                {
                    if(frameAspect < 1.5238095238095237)
                    {
                        descriptor = getFileAssetOnPath("Videos/Video_Splash.tab_New.mp4");
                        if(descriptor == null)
                        {
                            descriptor = getFileAssetOnPath("Videos/Video_Splash.tab_New.webm");
                        }
                        Log("using Videos/Video_Splash.tab" );
                    }

                    if(descriptor == null)
                    {
                        descriptor = getFileAssetOnPath("Videos/Video_Splash_New.mp4");
                        if(descriptor == null)
                        {
                            descriptor = getFileAssetOnPath("Videos/Video_Splash_New.webm");
                        }
                        Log("using Videos/Video_Splash" );
                    }
                }
                else
                {
                    if(frameAspect < 1.5238095238095237)
                    {
                        descriptor = getFileAssetOnPath("Videos/Video_Splash.tab.mp4");
                        if(descriptor == null)
                        {
                            descriptor = getFileAssetOnPath("Videos/Video_Splash.tab.webm");
                        }
                        Log("using Videos/Video_Splash.tab" );
                    }

                    if(descriptor == null)
                    {
                        descriptor = getFileAssetOnPath("Videos/Video_Splash.mp4");
                        if(descriptor == null)
                        {
                            descriptor = getFileAssetOnPath("Videos/Video_Splash.webm");
                        }
                        Log("using Videos/Video_Splash" );
                    }
                }

                // With no asset found the player is left unprepared and the state becomes 2, which
                // getCanStopPainless treats as closable.
                if(descriptor == null)
                {
                    Log("error create media player: file not exist" );
                    changeState(SplashScreenManager.PLAYBACK_FAILED);
                    return;
                }

                // An asset descriptor can point into a larger file, so the start offset and
                // declared length bound the readable region.
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
                descriptor.close();
            }


            // Listeners are attached before preparing, so onPrepared and onVideoSizeChanged cannot
            // be missed.
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            if(mUseAsyncPrepare)
            {
                mMediaPlayer.prepareAsync();
            }
            else
            {
                // Synchronous prepare marks both readiness flags itself because the async
                // callbacks are not awaited on this path.
                mMediaPlayer.prepare();
                mIsVideoReadyToBePlayed = true;
                mIsVideoSizeKnown = true;
                startVideoPlayback();
            }
        }
        catch (Exception e)
        {
            Log("error create media player: " + e.getMessage() + e);
            changeState(SplashScreenManager.PLAYBACK_FAILED);
        }
    }

    /**
     * Falls back to the physical display size, including system bars, only when a dimension is
     * still zero; real surface sizes from surfaceChanged are never overwritten.
     */
    protected void updateCachedSurfaceSizeIfNeeded()
    {
        // surface尺寸未知时，使用屏幕的真实尺寸
        if(mSurfaceWidth == 0 ||mSurfaceHeight == 0)
        {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display systemVideoDisplay = windowManager.getDefaultDisplay();
            Point displaySize = new Point();
            systemVideoDisplay.getRealSize(displaySize);
            mSurfaceWidth = displaySize.x;
            mSurfaceHeight = displaySize.y;
            if(LOG)
            {
                Log("updateCachedSurfaceSizeIfNeeded: SurfaceHeight = " + mSurfaceWidth + "; SurfaceHeight = " + mSurfaceHeight);
            }
        }
    }

    /**
     * Sizes this view, centered in its FrameLayout parent, according to the scale mode. Example:
     * surface 1080x2400 (0.45) and video 1920x1080 (1.78). Fill takes the else branch: width =
     * 2400*1.78 ≈ 4266, height 2400, cropping the sides. Fit takes the first branch: height =
     * 1080/1.78 ≈ 607, width 1080, letterboxed.
     */
    protected void updateVideoLayout()
    {
        Log("updateVideoLayout");
        // A zero video size would make videoAspect undefined, so layout waits until
        // onVideoSizeChanged has supplied real values.
        if(mMediaPlayer == null || mVideoWidth == 0 || mVideoHeight == 0)
        {
            return;
        }
        updateCachedSurfaceSizeIfNeeded();
        int frameWidth = mSurfaceWidth;
        int frameHeight = mSurfaceHeight;

        //计算尺寸
        float frameAspect =(float)frameWidth / (float)frameHeight;
        float videoAspect = (float)mVideoWidth / (float)mVideoHeight;

        Log("updateVideoLayout: scalemode = " + m_ScaleMode + "; surfaceWidth = " + mSurfaceWidth+"; surfaceHeight = " + mSurfaceHeight+",VideoWidth = " + mVideoWidth +"; VideoHeight = " + mVideoHeight);
        switch (m_ScaleMode)
        {
            case Fill:
                // 按视频比例铺满整个窗口
                if (frameAspect >= videoAspect)
                {
                    frameHeight = (int)((float)mSurfaceWidth / videoAspect);
                }
                else
                {
                    frameWidth = (int)((float)mSurfaceHeight * videoAspect);
                }
                break;
            case Fit:
                // 按视频比例完整显示在窗口内
                if (frameAspect <= videoAspect)
                {
                    frameHeight = (int)((float)mSurfaceWidth / videoAspect);
                }
                else
                {
                    frameWidth = (int)((float)mSurfaceHeight * videoAspect);
                }
                break;
            // Both modes show the video at its native pixel size, without scaling.
            case None:
            case Center:
                frameWidth = mVideoWidth;
                frameHeight = mVideoHeight;
                break;
            default:
                break;
        }
        Log("updateVideoLayout: frameWidth = " + frameWidth + "; frameHeight = " + frameHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER);
        this.setLayoutParams(layoutParams);
    }

    /**
     * Reached once both readiness flags are set. seekTo uses curPosition, which is 0 on first
     * start and the saved position after the surface was recreated, so playback resumes rather
     * than restarts.
     */
    private void startVideoPlayback()
    {
        Log("onstartVideoPlayback");
        if(mMediaPlayer == null)
        {
            changeState(SplashScreenManager.PLAYBACK_FAILED);
        }
        else if (mMediaPlayer.isPlaying())
        {
            changeState(SplashScreenManager.PLAYBACK_STARTED);
        }
        else
        {
            Log("onrealStartVideoPlayback");
            updateVideoLayout();
            mMediaPlayer.seekTo(curPosition);
            mMediaPlayer.start();
            changeState(SplashScreenManager.PLAYBACK_STARTED);
        }
    }

    /**
     * Notifies the listener on every call, even when the state does not change.
     */
    private void changeState(int inNewState)
    {
        Log("state changed from " + mState + " to " + inNewState);
        mState = inNewState;
        if(mVideoListener != null) {
            mVideoListener.onStateChange(inNewState);
        }

    }

    /**
     * Recomputes video sizing on every layout pass once the surface exists.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if(mSurfaceCreated)
        {
            updateVideoLayout();
        }
    }

    /**
     * A listener set after construction misses the initial state 0, but sees every later
     * transition.
     */
    public void SetVideoPlayListener(VideoPlayListener listener) {
        mVideoListener = listener;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //当缓冲改变的时候回调此函数
        Log("onBufferingUpdate " + percent);
    }

    /**
     * Integer seconds, truncated; e.g. 2999 ms reports 2. Returns 0 when no player exists.
     */
    @Override
    public int getCurrentTime() {
        Log("VideoSplashscreen getCurrentTime");
        int currentTime = 0;
        if (mMediaPlayer != null) {
            currentTime = mMediaPlayer.getCurrentPosition() / 1000;
            Log("VideoSplashscreen getCurrentTime currentTime = "+currentTime);
        }
        return currentTime;
    }

    /**
     * Returns 0 until preparation finishes, because the duration is only requested after
     * onPrepared.
     */
    @Override
    public int getVideoTotalTime() {
        Log("VideoSplashscreen getVideoTotalTime");
        int duration = 0;
        if (mMediaPlayer != null) {
            Log("VideoSplashscreen getVideoTotalTime mIsVideoReadyToBePlayed = "+mIsVideoReadyToBePlayed);
            if (mIsVideoReadyToBePlayed) {
                duration = mMediaPlayer.getDuration() / 1000;
                Log("VideoSplashscreen getVideoTotalTime duration = "+duration);
            }
        }
        return duration;
    }

    /**
     * The splash is its own view, so callers add the returned object directly to the layout.
     */
    @Override
    public View getView()
    {
        return this;
    }
}
