/*
 * Hosts the Unity player as the launch activity and exposes public methods the game's script side
 * calls for device and memory figures, permissions, copying images into the gallery, splash video
 * control and restarting. Native libraries are loaded once in the static initializer, before any
 * instance exists. onCreate then starts crash reporting, sets the full-screen and cutout layout,
 * adds the splash view, installs the notch insets listener, registers lifecycle observers and
 * initialises INTLSDK, in that order. Each lifecycle callback is forwarded to GCloudAppLifecycle,
 * and intent and result callbacks also go to INTLSDK. Splash state lives in the sm and splashView
 * fields and in the private preferences file "data".
 */
package com.tencent.msgame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.belmeno.mgpa.notch.NotchManager;
import com.fenvitix.api.INTLSDK;
import com.tencent.msgame.beacon.MSBeaconReport;
import com.tencent.msgame.splash.SplashScreenManager;
import com.tencent.msgame.splash.VideoPlayListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.uqm.crashsight.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    private final static String TAG = "MSGameJava" ;

    static{
        // These run in the static initializer, so the libraries are loaded once per process and
        // are in memory before onCreate calls into the player or INTLSDK.
        System.loadLibrary("INTLFoundation");
        System.loadLibrary("INTLCore");
        System.loadLibrary("INTLUnityAdapter");
        // Each plugin goes through loadPluginByReflection, which tries the plugin loader first and
        // falls back to System.loadLibrary.
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPM");
        loadPluginByReflection("tgpa");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("anogs");
        loadPluginByReflection("GCloudVoice");
    }

    private Context mContext;
    /**
     * Every permission request in this class uses this code. onRequestPermissionsResult reports to
     * Unity only when requestCode > 0, and 100 passes that check.
     */
    private final int PermissionRequestCode = 100;
    /**
     * Read in onDestroy and changed from the script side through SetCloseCrashReportWhenExitApp.
     */
    private boolean m_enableCloseCrashReportWhenExit = true;

    /**
     * sm is created in addSplash and never cleared, while CloseSplash sets splashView to null. The
     * onResume and onPause forwarding checks both, so it stops once the view is removed.
     */
    private SplashScreenManager sm;
    private View splashView;

    /**
     * Resolved once at class load: the public Pictures directory plus "/msgame". scanFile copies
     * into this folder.
     */
    private static final String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/"+"msgame";
    /**
     * Holds -1 while pending, 1 on success and 2 when the scanner reports no uri. The scan
     * callback writes it on another thread, and scanFile polls it.
     */
    private volatile int scanFileRet = -1;

    /**
     * Holds the latest safe area from the insets listener. It stays null until a notch inset
     * arrives, and until then GetSafeRect returns zeros.
     */
    private Rect safeRect;

    /**
     * Copies the file into rootPath with a millisecond-timestamp prefix and has the media scanner
     * index the copy. It returns true only when the result state reaches 1. For example, shot.png
     * copied at time 12345 becomes rootPath/12345shot.png.
     */
    public boolean scanFile(String filePath) {
        // Reset so that a result left over from an earlier call is not counted.
        scanFileRet = -1;
        boolean bResult = false;
        Log.i("[scanFile]",  "scanFile filePath: " + filePath);
        if(TextUtils.isEmpty(filePath)) {
            Log.w("[scanFile]",  "filePath is NULL !");
            return false;
        }
        File file = new File(filePath);
        if(!file.exists()) {
            Log.w("[scanFile]",  "File NotFound. filePath: " + filePath);
            return false;
        }
        long timeOfSingle = System.currentTimeMillis();
        createDirIfNotExist();
        // Defaults to the original path and is replaced only when the copy really produced
        // destFile.
        String destFilePath = file.getPath();
        String destFileName = timeOfSingle + file.getName();
        File rootDir = new File(rootPath);
        File destFile = new File(rootPath, destFileName);
        // If mkdirs failed, no copy is attempted. destFile then does not exist, which sends
        // control to the insertImage branch below.
        if(!rootDir.exists()) {
            Log.w("[scanFile]",  "rootPath not exist , add pic fail");
        } else {
            copyFile(file, destFile);
            if (destFile.exists()) {
                destFilePath = destFile.getPath();
            }
        }
        // Only the copy is scanned. When copying failed, the original file is inserted into
        // MediaStore directly instead.
        if(destFile.exists()) {
            MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener(){
                @Override
                public void onScanCompleted(String path, Uri uri){
                    if(uri != null) {
                        Log.i("[scanFile]", "OnScanCompletedListener Success");
                        scanFileRet = 1;
                    } else {
                        Log.i("[scanFile]", "OnScanCompletedListener Failed");
                        scanFileRet = 2;
                    }
                }
            };
            // Scanning is asynchronous. The result comes back only through the listener, which is
            // why the polling loop below exists.
            MediaScannerConnection.scanFile(mContext, new String[]{destFilePath}, null, listener);
            // 最多等待超过50 * 5ms = 250ms自动返回
            int sleepCount = 50;
            int sleepTimeMs = 5;
            // Blocks the calling thread until the callback writes a value other than -1 or the
            // sleep budget runs out. A callback that arrives later leaves the method returning
            // false, even if that scan succeeds.
            for (int i = 0 ; scanFileRet == -1 && i <= sleepCount ; ++i) {
                try {
                    Log.i("[scanFile]",  "sleep... "+i);
                    Thread.sleep(sleepTimeMs);
                } catch (InterruptedException e) {
                    Log.w("[scanFile]",  "sleep failed !");
                }
            }
        } else {
            Log.e("[scanFile]",  "Copy fail, destFile not exist , Try to insertImage directly");
            try {
                // insertImage stores the original file under the timestamped name. A non-empty
                // returned uri string counts as success; an empty one or an exception leaves the
                // state at -1.
                String str = MediaStore.Images.Media
                        .insertImage(getContentResolver(),
                                file.getAbsolutePath(), destFileName, null);
                if (!TextUtils.isEmpty(str)) {
                    scanFileRet = 1;
                    Log.i("[scanFile]", "insertImage Success");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("[scanFile]", "insertImage Exception = " + e.toString());
            }
        }
        Log.i("[scanFile]",  "MediaScannerConnection.scanFile destFile:"+destFilePath+" scanFileRet:"+scanFileRet);
        if(scanFileRet == 1)
            bResult = true;
        return bResult;
    }

    /**
     * Static so it can run without an instance. A failed mkdirs is only logged, so callers must
     * check that the directory exists themselves, as scanFile does.
     */
    public static void createDirIfNotExist() {
        File file = new File(rootPath);
        if (!file.exists()) {
            try {
                boolean result  = file.mkdirs();
                if(!result) {
                    Log.w("[createDirIfNotExist]",  "mkdirs failed rootPath = "+rootPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("[createDirIfNotExist]",  "createDirIfNotExist failed" + e.toString());
            }
        }
    }

    /**
     * The same-path guard stops the source from being truncated by opening it for output before it
     * is read. The copy moves 1 KB chunks until read returns -1. An IOException is only logged and
     * may leave a partial dest behind.
     */
    public static void copyFile(File source, File dest) {
        if(source.getAbsolutePath().equals(dest.getAbsolutePath()))
            return;
        try (InputStream is = new FileInputStream(source);
             FileOutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) >= 0) {
                os.write(buffer,0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("[copyFile]",  "copyFile failed" + e.toString());
        }
    }

    /**
     * Free bytes on the data partition, in MiB, truncated by integer division; for example,
     * 1,572,864 bytes gives 1. Any Throwable returns 1024, so callers see a plausible figure
     * rather than an error.
     */
    public long GetFreeDiskSpace() {
        try
        {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long avail = stat.getAvailableBytes();
            return avail / (1024 * 1024);
        }
        catch(Throwable ex)
        {
            return 1024;
        }
    }

    /**
     * Same conversion and fallback as GetFreeDiskSpace, applied to the total size of the data
     * partition.
     */
    public long GetTotalDiskSpace() {
        try
        {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long size = stat.getTotalBytes();
            return size / (1024 * 1024);
        }
        catch(Throwable ex)
        {
            return 1024;
        }
    }

    //获取屏幕刘海安全区域大小
    public int [] GetSafeRect() {
        // Order is left, top, right, bottom. All four are zero until an inset with notch support
        // has been seen.
        int [] lastSafeRect = new int[4];
        if (safeRect != null) {
            lastSafeRect[0] = safeRect.left;
            lastSafeRect[1] = safeRect.top;
            lastSafeRect[2] = safeRect.right;
            lastSafeRect[3] = safeRect.bottom;
        }
        return lastSafeRect;
    }

    //获取PSS内存
    public long GetAppUsedMemory() {
        long out = 0;
        try {
            out = Debug.getPss();
            // getPss reports KiB, so multiplying by 1024 gives bytes; for example, 2048 becomes
            // 2,097,152. Any exception leaves 0.
            out *= 1024;
        } catch (Exception e) {}
        return out;
    }
    public long GetJavaHeapMemory() {
        long out = 0;
        try {
            Debug.MemoryInfo stat = new Debug.MemoryInfo();
            Debug.getMemoryInfo(stat);
            // dalvikPss is also in KiB and is scaled to bytes the same way, with 0 on failure.
            out = stat.dalvikPss;
            out *= 1024;
        } catch (Exception e) {}
        return out;
    }

    public void DumpHProf(String fileName) {
        try {
            // fileName must be a writable path. Any failure is swallowed, so the caller gets no
            // signal that no dump was written.
            Debug.dumpHprofData(fileName);
        } catch (Exception e) {}
    }

    public long GetBatteryCurrentNow() {
        BatteryManager mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        // Returns 0 only when the battery service is unavailable. Otherwise the raw property value
        // is passed through unchanged.
        if(mBatteryManager == null){
            return 0;
        }
        return mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    }

    public String GetIMEICode() {
        // Always returns an empty string, whatever the device.
        return "";
    }

    public String GetSimOperator() {
        TelephonyManager telephonyManager =(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null){
            // Returns the SIM operator string as the telephony service reports it, or an empty
            // string when there is no service or it returns null.
            String simOperator = telephonyManager.getSimOperator();
            if(simOperator != null) return simOperator;
        }
        return "";
    }

    /**
     * Static because the static initializer calls it. If anything in the reflective lookup or the
     * call throws an Exception, the library is loaded directly with System.loadLibrary instead.
     */
    public static void loadPluginByReflection(String libname) {
        try {
            Class<?> cls=Class.forName("com.gcore.gcloud.plugin.PluginUtils");
            Method m=cls.getDeclaredMethod("loadLibrary",String.class);
            m.invoke(cls,libname);
        }catch (Exception e){
            e.printStackTrace();
            try {
                System.loadLibrary(libname);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * @brief request permission
     * @param activity
     * @param permissions
     * @param requestCode
     */
    private void RequestPermission(Activity activity, List<String> permissions, int requestCode){
        // A null activity or list makes this a silent no-op.
        if (null == activity || null == permissions){
            return;
        }
        List<String> request_for_permissions = new ArrayList<>();

        // Null entries are skipped, and only permissions not yet granted are requested. If
        // everything is already granted, no dialog appears and onRequestPermissionsResult is never
        // called.
        for (int i = 0; i < permissions.size(); i++) {
            String p = permissions.get(i);
            if (null == p) {
                continue;
            }
            int selfPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), p);
            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                request_for_permissions.add(p);
            }
        }

        if (request_for_permissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, request_for_permissions.toArray(new String[request_for_permissions.size()]), requestCode);
        }
    }

    private void GCloudSDKRequestDynamicPermissions(){
        List<String> permissions = new ArrayList<>();
// ---------------------- 如有其他的动态权限申请 可以统一写入上面permissions ------------下面是一个申请存储读写权限的样例
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Uses the same request code as every other request, so the result callback cannot tell
        // which of these methods asked.
        RequestPermission(this, permissions, PermissionRequestCode);
    }

    //提供unity调用申请SD卡读写权限(测试案例)
    public void RequestSdCardPermissions(){
        try{
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            RequestPermission(this, permissions, PermissionRequestCode);
        }catch(Exception e){
            Log.w(TAG,"[SDCardPermission] Permission SDCard Error");
        }
    }

    //提供unity调用申请麦克风语音权限(测试案例)
    public void RequestMicrophoneDynamicPermissions(){
        try{
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            permissions.add(Manifest.permission.RECORD_AUDIO);
            RequestPermission(this, permissions, PermissionRequestCode);
        }catch(Exception e){
            Log.w(TAG,"[MicrophonePermission] Permission Microphone Error");
        }
    }

    //提供unity调用申请推送权限
    public void RequestPostNotificationPermissions(){
        // POST_NOTIFICATIONS exists only from API 33. Below that the method returns without a
        // request, so Unity gets no callback.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
            return;
        try{
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            RequestPermission(this, permissions, PermissionRequestCode);
        }catch(Exception e){
            Log.w(TAG,"[PushPermission] Permission postNotification Error");
        }
    }

    // 设置全屏模式，屏幕高度延伸到刘海区域
    private void setFullScreen() {
        // Called in onCreate before super.onCreate, so the window flags and system UI visibility
        // are in place before the player's content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // From API 28 the window may lay out into the cutout on short edges. This lets the insets
        // listener compute the safe area against the full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The report context is set first and crash reporting is started next, so both are active
        // during the rest of initialisation.
        MSBeaconReport.setContext(getApplicationContext());

        // 初始化后台服务
        InitCrashReport();

        setFullScreen();

        // 避免Android 8.0透明Activity的异常
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }

        // mUnityPlayer, used by addSplash and the insets listener below, is available only after
        // this call.
        super.onCreate(savedInstanceState);

        // Until this assignment, methods that depend on mContext, such as
        // CheckNotificationPermission, return false.
        mContext = this;

        //视频播放闪屏
        addSplash();

        //初始化刘海屏
        NotchManager.getInstance().createNotchSupport(mContext);
        // Each insets dispatch with notch support overwrites safeRect; other dispatches keep
        // the last value. The insets are returned unchanged so the player still receives them.
        mUnityPlayer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if(NotchManager.getInstance().hasNotchSupport(mContext, insets)){
                    // Gets the screen notch size
                    NotchManager.getInstance().getNotchSize(mContext, insets);
                    // Gets the location of the safe area
                    safeRect = NotchManager.getInstance().getSafeDisplay(mContext, insets);
                }
                return insets;
            }
        });

        // Observers are registered by class name before onCreate is forwarded, so they also
        // receive this first callback.
        GCloudAppLifecycle.Instance
                .addObserverByName("com.gsdk.gcloud.GCloudAppLifecycleListener");

        GCloudAppLifecycle.Instance
                .addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        // The current activity is handed to INTLSDK before initialize runs.
        INTLSDK.setActivityCur(this);
        INTLSDK.initialize(this);
        // Receive Intent
        Intent it = getIntent();
        Uri rawUri = it.getData();
        // Handles a deep link carried by the launch intent. Links that arrive while the activity
        // is alive come through onNewIntent instead.
        if (rawUri != null) {
            INTLSDK.Deeplink.receive(rawUri.toString());
        }
    }
    //打开应用详情页面
    public void GotoSystemSetting(){
        // Opens this app's details page in system settings. FLAG_ACTIVITY_NEW_TASK starts it in
        // its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //跳转到系统通知设置
    public void GotoNotificationSystemSetting(){
        // If starting the notification settings screen throws, the app details page is opened
        // instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // 跳转到应用通知设置界面
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e)//抛出异常就直接打开设置页面
        {
            Log.w("[NotificationSetting]", "GotoNotificationSystemSetting Goto Faile");
            GotoSystemSetting();
        }
    }

    //需要判断通知权限
    public boolean CheckNotificationPermission() {
        // Returns false before onCreate has set mContext. After that it reports whether
        // notifications are enabled for the whole app.
        if(mContext == null)
            return false;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * @brief 判断是否有该权限
     */
    public boolean CheckPermission(String permission){
        if (null == permission)
            return false;
        int selfPermission = ContextCompat.checkSelfPermission(this, permission);
        if (selfPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }


    /**
     * permissions must not be null, because Collections.addAll would throw. Null entries inside it are
     * skipped later by RequestPermission.
     */
    public void RequestPermissions(String[] permissions) {
        List<String> listPermission = new ArrayList();
        Collections.addAll(listPermission, permissions);
        RequestPermission(this, listPermission, PermissionRequestCode);
    }


    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
        //视频播放闪屏
        if(sm != null && splashView != null){
            sm.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
        //视频播放闪屏
        if(sm != null && splashView != null){
            sm.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onDestroy() {
        // Crash reporting is closed before super.onDestroy and the lifecycle forwarding run, so
        // whatever happens during those steps is not reported.
        if (m_enableCloseCrashReportWhenExit) {
            Log.d(TAG, "closeCrashReport ");
            CrashReport.closeCrashReport();
        }
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    public void onNewIntent(Intent it) {
        super.onNewIntent(it);
        GCloudAppLifecycle.Instance.onNewIntent(it);

        INTLSDK.onNewIntent(it);
        // deeplink
        Uri deepLink = it.getData();
        if (deepLink != null) {
            INTLSDK.Deeplink.receive(deepLink.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);

        INTLSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @brief request permission result callback
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "PermissionsResult requestCode===" + requestCode);
        // Only the first permission in the batch is reported, and its state is read again from the
        // system rather than from grantResults. The message reads "code-permission-state": 0 means
        // granted, 1 means denied with a rationale to show, and 2 means denied without one. For
        // example, 100-android.permission.RECORD_AUDIO-2.
        if (requestCode > 0 && permissions.length > 0) {
            Log.d(TAG, "PermissionsResult permissions===" + permissions[0]);
            String permissionType = permissions[0];
            String callbackStr = "";

            if (ContextCompat.checkSelfPermission(this, permissionType) == PackageManager.PERMISSION_DENIED) {
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionType);
                //permission Denied:no rationale should be shown
                String denied = "2";
                if (shouldShowRationale) {
                    //permission Denied:rationale should be shown
                   denied = "1";
                }
                callbackStr = String.valueOf(requestCode)+"-"+permissionType+"-"+denied;
            } else {
                //permission Granted
               String granted = "0";
               callbackStr = String.valueOf(requestCode)+"-"+permissionType+"-"+granted;
            }
            Log.d(TAG, "PermissionsResult callbackStr===" + callbackStr);
            // Delivered to the method RequestPermissionsResultCallback on the Unity object named
            // AndroidCallListener. Nothing is sent if that object is missing.
            UnityPlayer.UnitySendMessage("AndroidCallListener", "RequestPermissionsResultCallback", callbackStr);
        }
    }



    // 初始化崩溃上报服务
    public void InitCrashReport() {
        // The server URL and user id are set before initCrashReport, and the version string is set
        // after it.
        Context context = this.getApplicationContext();

        String BUGLY_UID = "unknow";
        String BUGLY_APPID = "YOUR_CRASHSIGHT_APP_ID";

        CrashReport.setServerUrl("https://android.crashsight.wetest.net/pb/async");
        boolean reportFlag = false;

        //选填：设置用户标识，默认为“unknow“
        CrashReport.setUserId(context, BUGLY_UID);

        CrashReport.initCrashReport(context, BUGLY_APPID, reportFlag);

        // The version string is versionName plus "." plus the version code; for example,
        // versionName "a" with code 7 gives "a.7".
        CrashReport.setAppVersion(context, getVersionNameAndCode(context));//app版本信息
    }

    /**
     * Uses the long version code from API 28 and the int field before that. It returns an empty
     * string when the package lookup fails.
     */
    public String getVersionNameAndCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                return pi.versionName + "." + pi.getLongVersionCode();
            } else {
                return pi.versionName + "." + pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the internal Window styleable array and calls the hidden ActivityInfo check through
     * reflection. Any failure gives false, which turns off both orientation workarounds.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Sets the activity's internal ActivityInfo orientation to -1, which is
     * SCREEN_ORIENTATION_UNSPECIFIED. It returns false if the field cannot be reached.
     */
    private boolean fixOrientation()
    {
        try
        {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }


    /*
     * 部分系统中设置为透明主题的Activity强制旋转屏幕时会导致崩溃
     * 在切换屏幕方向的位置屏蔽掉
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 with a translucent or floating theme, orientation requests are dropped without
        // any error.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    //重启游戏
    public void RestartApp(){
        // Finishes the current activity, then starts the launcher intent with CLEAR_TOP and
        // NEW_TASK before killing its own process, so the new start is already queued when the
        // process dies.
        UnityPlayer.currentActivity.finish();
        Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(intent);
        //kill
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection. Any failure returns
     * strDefault unchanged.
     */
    public String getSysProperty(String strKey,String strDefault){
        String strRet = strDefault;
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            strRet  = (String) get.invoke(c,strKey,strDefault);
        } catch (Exception e) {
            Log.e("[getSysProperty]", "MainActivity getSysProperty Exception value= " + strDefault+",Exception = " + e.toString());
        }
        return strRet;
    }

    /**
     * Returns the UID the AppsFlyer library reports for this app.
     */
    public String GetAppsFlyerUID() {
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        return instance.getAppsFlyerUID(this);
    }

    //启动闪屏视频
    public void addSplash(){
        // The "staticSplash" flag is only logged here and is written by onStateChange below.
        Log.d(TAG, "addSplash start isStaticSplash = " + getPreferencesData("staticSplash", false));
        // The new-video decision is read from preferences before the manager is built, because the
        // constructor takes it. A new switch time therefore takes effect on a later launch.
        boolean bUseNewVideo = IsNeedUseNewSplashVideo();
        sm = new SplashScreenManager(this,true, SplashScreenManager.ScaleMode.Fill,bUseNewVideo);
        //获取视频播放情况
        sm.SetVideoPlayListener(new VideoPlayListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "addSplash onCompletion ");
                //闪屏播放完成
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "addSplash onError what = " + what+",extra = " + extra);
                //闪屏播放错误
                return false;
            }

            @Override
            public void onPrepared(MediaPlayer player) {
                Log.d(TAG, "addSplash onPrepared ");
                //闪屏视频准备完成
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                Log.d(TAG, "addSplash onVideoSizeChanged width = " + width+",height = " + height);
                //闪屏视频宽高变化
            }

            @Override
            public void onStateChange(int state) {
                Log.d(TAG, "addSplash onStateChange state = " + state);
                // When the manager reports state 2, the "staticSplash" flag is saved as true.
                if(state == SplashScreenManager.PLAYBACK_FAILED)
                {
                    savePreferencesData("staticSplash", true);
                }
            }
        });
        splashView = sm.getView();
        // The splash view is added to the player's view hierarchy and stays there until
        // CloseSplash removes it.
        mUnityPlayer.addView(splashView);
    }

    //关闭闪屏视频
    public void CloseSplash(){
        Log.d(TAG, "closeSplashVideo start");
        try {
            // Removal is posted to the main looper because callers may run on another thread. The
            // null check makes repeated calls harmless, and sm is kept for the time and stop
            // queries.
            Handler mMainHandler = new Handler(Looper.getMainLooper());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (splashView != null) {
                        mUnityPlayer.removeView(splashView);
                        splashView = null;
                        Log.d(TAG, "closeSplashVideo end");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否可以停止闪屏了
    public boolean GetCanStopPainless()
    {
        Log.d(TAG, "GetCanStopPainless");
        // Returns true when no splash manager was ever created.
        if(sm != null)
        {
            boolean enable = sm.getCanStopPainless();
            Log.d(TAG, "GetCanStopPainless = " + enable);
            return enable;
        }
        return true;
    }

    private void savePreferencesData(String key, boolean value) {
        // The file "data" is shared with the switch-time methods. commit writes synchronously.
        SharedPreferences sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    private boolean getPreferencesData(String key, boolean defaultValue) {
        SharedPreferences sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    //获取闪屏视频播放进度
    public int getVideoCurrentTime() {
        // Returns 0 when there is no manager. Otherwise it returns whatever the manager reports.
        if(sm != null){
            int currentTime = sm.getVideoCurrentTime();
            Log.d(TAG, "getVideoCurrentTime currentTime = " + currentTime);
            return currentTime;
        }
        return 0;
    }

    //获取视频总时长
    public int getVideoTotalTime(){
        // Returns 0 when there is no manager, which keeps it consistent with getVideoCurrentTime.
        if(sm != null){
            int totalTime = sm.getVideoTotalTime();
            Log.d(TAG, "getVideoTotalTime totalTime = " + totalTime);
            return totalTime;
        }
        return 0;
    }

    //保存切换使用新视频的时间
    public void SaveVideoChangeTimeInSeconds(long nTime) {
        // The time is stored in epoch seconds under "UseNewTimiSplashVideo". The write is skipped
        // only when the stored value is positive and equal to nTime.
        final SharedPreferences p = getSharedPreferences("data", Activity.MODE_PRIVATE);
        long nSavedTime = p.getLong("UseNewTimiSplashVideo", 0);
        if(nSavedTime > 0 && nSavedTime == nTime)
            return;
        SharedPreferences.Editor editor = p.edit();
        editor.putLong("UseNewTimiSplashVideo", nTime);
        editor.commit();
    }
    //获取切换使用新视频的时间
    private long GetVideoChangeTimeInSeconds(long nDefault) {
        final SharedPreferences p = getSharedPreferences("data", Activity.MODE_PRIVATE);
        return p.getLong("UseNewTimiSplashVideo", nDefault);
    }

    //是否使用新的视频
    private boolean IsNeedUseNewSplashVideo(){
        // Returns true when a positive time is stored and the current epoch seconds have reached
        // it. For example, with 1000 stored, 999 gives false and 1000 gives true. A stored 0 or
        // less never switches.
        long nRecordSeconds = GetVideoChangeTimeInSeconds(0);
        if(nRecordSeconds > 0){
            long curSeconds = System.currentTimeMillis()/1000;
            Log.d(TAG, "IsNeedUseNewSplashVideo curSeconds = " + curSeconds + " recordSeconds: " + nRecordSeconds);
            if(curSeconds >= nRecordSeconds){
                return true;
            }
        }
        return false;
    }

    public void SetCloseCrashReportWhenExitApp(boolean enable) {
        // Changes only whether onDestroy closes crash reporting. It has no effect on the current
        // session's reporting.
        m_enableCloseCrashReportWhenExit = enable;
        Log.d(TAG,"SetCloseCrashReportWhenExitApp " + enable);
    }
}
