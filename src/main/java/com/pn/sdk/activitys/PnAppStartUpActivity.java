/*
 * A startup activity that shows the terms of use when needed and otherwise forwards straight to
 * the game activity. On create, it checks three things: the terms are not yet agreed, term_method
 * is not "none", and PnUtils.isCN() holds. If all three are true, it opens the bundled terms page
 * through PnSDK.showWebContent and registers AppStartTermBroadcastReceiver, which later launches
 * the game or exits. In every other case it launches the game activity at once. On each resume in
 * CN mode, it reports an app-start action through DataHelper if both gdt config values are
 * present.
 */
package com.pn.sdk.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.PnSDK;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动Activity，参考[1] 目的是在此Activity内实现了使用条款功能，如果使用条款功能关闭，直接进入游戏Activity
 *
 * [1] 在AndroidManifest.xml内,需要增加meta-data:
 * <meta-data android:name="launch_activity" android:value="com.example.demo.GameActivity" />
 * 配置这个meta-data后，经过此Activity跳转到游戏入口Activity
 */
public class PnAppStartUpActivity extends Activity {
    private static final String TAG = "PnSDK PnAppStartUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnLog.d(TAG, "PnAppStartUpActivity onCreate");
        boolean termsAgreed = PnUtils.termAgreed();
        PnLog.d(TAG, "TermsAgreed: " + termsAgreed);
        // All three conditions must hold. For example, an agreed user, term_method "none", or isCN
        // false each skips the terms page and goes straight to the game.
        if (!termsAgreed && openTerm() && PnUtils.isCN()) {
            Map<String, Object> params = new HashMap<>();
            params.put("sdkOpenTerm", true);
            String url = "file:///android_asset/pnsdk/ui/assets/html/pages/"
                    .concat(PnUtils.isCN() ? "term_cn.html" : "term.html");
            PnSDK.showWebContent(this, url, params);
            // The receiver, not this activity, launches the game once the agreement broadcast
            // arrives, so onCreate does not call startGameActivity on this path.
            AppStartTermBroadcastReceiver.getInstance(this).registBroadcast();
        } else {
            startGameActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so the start action is logged again each
        // time the activity returns to the foreground.
        if(PnUtils.isCN()) {
            String gdtAppId = PnConfigParameterUtil.getConfig("gdt_appid");
            String gdtSecretKey = PnConfigParameterUtil.getConfig("gdt_secretkey");
            if (!TextUtils.isEmpty(gdtAppId) && !TextUtils.isEmpty(gdtSecretKey)) {
                PnLog.d_out(TAG, "广点通开始执行GDTAction.logAction(ActionType.START_APP)");
                DataHelper.gdtLogAction();
            }
        }
    }

    /**
     * 是否开启条款
     */
    private static boolean openTerm() {
        String termMethod = PnConfigParameterUtil.getConfig("term_method");
        // A null or empty term_method counts as terms on; only the exact value "none" turns them
        // off, so "None" still returns true.
        boolean openTerm = TextUtils.isEmpty(termMethod) || !TextUtils.equals(termMethod, "none");
        PnLog.d(TAG, "OpenTerm: " + openTerm);
        return openTerm;
    }

    private void startGameActivity() {
        PnLog.d(TAG, "StartGameActivity");
        try {
            // A missing class is caught and printed, so no game activity starts and this activity
            // stays on screen.
            Class launchActivity = Class.forName(readGameActivityName());
            Intent intent = new Intent(this, launchActivity);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String readGameActivityName() {
        String gameActivity = "";
        try {
            Bundle bundle = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                gameActivity = bundle.getString("launch_activity", gameActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PnLog.d(TAG, "GameActivity:" + gameActivity);
        // The resolved name is stored under gameActivity even when it is empty or the launch later
        // fails.
        PnSP.put("gameActivity", gameActivity);
        return gameActivity;
    }
}
