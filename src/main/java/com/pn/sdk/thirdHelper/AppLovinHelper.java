/*
 * Shows AppLovin MAX rewarded ads and turns their outcome into a "PnSDKAdRewardsNotification"
 * broadcast limited to the app's own package. getInstance creates a singleton whose constructor
 * initializes the AppLovin SDK; only when that initialization finishes and an ad unit ID is
 * configured is the shared rewarded ad created, loaded and given this object as its listener. From
 * then on the listener callbacks keep an ad loaded: it is reloaded after being hidden or failing
 * to show, and after a load failure with exponential backoff. showAd either shows a ready ad or
 * broadcasts a cancel, and a granted reward is both broadcast and recorded as a charge through
 * TapDB or TapHelper.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.tds.tapdb.sdk.TapDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppLovinHelper implements MaxRewardedAdListener {
    private static final String TAG = "PnSDK AppLovinHelper";
    /**
     * Counts consecutive load failures since the last successful load and sets the retry delay.
     */
    private int retryAttempt;
    private static MaxRewardedAd rewardedAd;
    private static AppLovinHelper instance;
    private AppLovinHelper(Activity context) {
        initializeSdk(context);
    }

    public static AppLovinHelper getInstance(Activity context) {
        // While the rewarded ad has not been created, the cached instance is discarded, so each
        // call builds a new helper and starts SDK initialization again until an ad exists.
        if (null==rewardedAd){
            instance=null;
        }
        if (null != instance) {
            return instance;
        }else {
            instance = new AppLovinHelper(context);
            return instance;
        }
    }

    private void initializeSdk(Activity context) {
        // An empty key resource skips initialization, so no ad is ever created and showAd always
        // takes the cancel path.
        String sdkKey= PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key","string"));
        if (TextUtils.isEmpty(sdkKey)){
            PnLog.d(TAG,"AppLovinKey is empty,不初始化AppLovinSdk.");
            return;
        }
        PnLog.d(TAG, "初始化AppLovinSdk");
        try {
            final AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder( sdkKey, context )
                    .setMediationProvider( "max" )
                    .build();

            AppLovinSdk.getInstance( context ).initialize( initConfig, new AppLovinSdk.SdkInitializationListener()
            {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                {
                    PnLog.d(TAG, "Applovin SDK初始化完成，开始加载广告");
                    // Ad creation waits for this callback, so rewardedAd stays null until the SDK
                    // reports that it is initialized.
                    createRewardedAd(context);
                }
            } );
        }catch (Exception e){
            PnLog.e(TAG,"检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }

    private void createRewardedAd(Activity context) {
        String unitId= PnConfigParameterUtil.getConfig("applovin_unit_id");
        if (TextUtils.isEmpty(unitId)){
            PnLog.e(TAG,"广告单元ID(applovin_unit_id)没有配置。");
            return;
        }
        PnLog.v(TAG, "广告单元ID: " + unitId);
        // The ad is kept in a static field shared by all instances; setting this object as its
        // listener routes every load, show and reward event here.
        rewardedAd = MaxRewardedAd.getInstance(unitId, context);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    public void showAd() {
        try {
            // A call made before the first load completes, or while a reload is pending, takes the
            // cancel path.
            if (rewardedAd != null && rewardedAd.isReady()) {
                PnLog.d(TAG, "显示广告...");
                rewardedAd.showAd();
            } else {
                PnMessage.showMessage("No ads");
                PnLog.d(TAG, "广告没有准备好，取消");
                // Setting the package restricts the broadcast to receivers inside this app.
                Intent intent = new Intent("PnSDKAdRewardsNotification");
                intent.putExtra("status", "cancel");
                intent.setPackage(PnApplication.mPnApplication.getPackageName());
                PnApplication.mPnApplication.sendBroadcast(intent);
            }
        }catch (Exception e){
            PnLog.e(TAG,"显示广告发生错误,检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }

    public void showDebugAd(Activity context) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        PnLog.d(TAG, "发放奖励.");
        String iap_enable= PnConfigParameterUtil.getConfig("applovin_tapdb");
        // Charge logging stays on unless the applovin_tapdb config is exactly "false"; a missing
        // value keeps it on.
        if (!TextUtils.equals(iap_enable,"false")){
            //订单id：时间戳+随机数
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timeStr = format.format(new Date(System.currentTimeMillis()));
            PnLog.d(TAG,"timeStr:"+timeStr);
            //6位随机数
            double random = Math.random() * 9 + 1;
            int simpleRandom = (int) (random * 100000);
            PnLog.d(TAG,"randomNum:"+simpleRandom);

            // The ID is the 17-digit timestamp followed by the six random digits, 23 characters in
            // all.
            String customIdApplovin=timeStr+simpleRandom;
            // TapDB is preferred and TapHelper is used only when TapDB cannot be initialized; with
            // neither, no charge is logged. Each reward is recorded as an amount of 2 in USD.
            if (DataHelper.canInitTapDB()){
                PnLog.d(TAG, String.format(Locale.CHINA, "TapDB.onCharge(%s, iap_applovin_reward, 2, USD, applovin)", customIdApplovin));
                TapDB.onCharge(customIdApplovin, "iap_applovin_reward", 2, "USD", "applovin");
            }else if (TapHelper.canInitTapSDK()){
                PnLog.d(TAG, String.format(Locale.CHINA, "TapHelper.logPurchasedEvent(iap_applovin_reward, USD, 2, %s, applovin)", customIdApplovin));
                TapHelper.logPurchasedEvent("iap_applovin_reward", "USD", 2, customIdApplovin, "applovin");
            }
        }

        int rewardAmount = reward.getAmount();
        String rewardLabel = reward.getLabel();

        PnLog.d(TAG, "Rewarded user: " + rewardAmount + " " + rewardLabel);
        // The reward broadcast carries status "reward" plus the label and amount reported by
        // AppLovin.
        Intent intent = new Intent("PnSDKAdRewardsNotification");
        intent.putExtra("status", "reward");
        intent.putExtra("label", reward.getLabel());
        intent.putExtra("amount", reward.getAmount());
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        PnLog.d(TAG, "onAdLoaded.");
        // A successful load resets the backoff, so the next failure waits 2 seconds again.
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        PnLog.d(TAG, "onAdDisplayed.");
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        PnLog.d(TAG, "onAdHidden.");
        // Reloading as soon as the ad closes prepares an ad for the next showAd.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        PnLog.d(TAG, "onAdClicked.");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        PnLog.d(TAG, "onAdLoadFailed.send cancle");
        if (error != null) {
            PnLog.d(TAG, "maxError.getMessage(): " + error.getMessage());
            PnLog.d(TAG, "maxError.getMediatedNetworkErrorMessage(): " + error.getMediatedNetworkErrorMessage());
            PnLog.d(TAG, "maxError.getCode(): " + error.getCode());
        }
        retryAttempt++;
        // The delay is 2^min(6, retryAttempt) seconds: 2 s after the first failure, 8 s after the
        // third, capped at 64 s from the sixth onward.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // new Handler() binds to the Looper of the thread that delivers this callback, and the
        // retry runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        PnLog.d(TAG, "onAdDisplayFailed.");
        // A failed display reloads at once, without backoff and without changing retryAttempt.
        rewardedAd.loadAd();
    }
}
