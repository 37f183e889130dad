/*
 * Shows Pangle (CSJ) rewarded video ads for CN builds. getInstance sets the ad SDK up once with
 * the csj_appid config; showAd loads an ad for the csj_unitid unit and shows it as soon as it has
 * loaded. The outcome reaches the game as the "PnSDKAdRewardsNotification" broadcast, limited to
 * the app's own package, as AppLovinHelper sends it: status "reward" once the reward is verified,
 * "cancel" when the ad fails to load or play, or is closed without a reward.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

public class CSJHelper {
    private static final String TAG = "PnSDK CSJHelper";
    private static CSJHelper instance;
    private CSJHelper(Context context) {
        String appId = PnConfigParameterUtil.getConfig("csj_appid");
        PnLog.d(TAG, "初始化穿山甲, appId: " + appId);
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder().appId(appId).build());
    }

    public static synchronized CSJHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CSJHelper(context);
        }
        return instance;
    }

    public void showAd(final Activity activity) {
        String unitId = PnConfigParameterUtil.getConfig("csj_unitid");
        PnLog.d(TAG, "加载穿山甲激励视频, unitId: " + unitId);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(unitId).build();
        TTAdSdk.createAdNative(activity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                PnLog.e(TAG, "激励视频加载失败: " + code + " " + message);
                sendResult(activity, "cancel");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                PnLog.d(TAG, "激励视频加载完成，显示广告");
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    private boolean rewarded;

                    @Override
                    public void onAdShow() {
                        PnLog.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onVideoComplete() {
                        PnLog.d(TAG, "onVideoComplete");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify) {
                        PnLog.d(TAG, "onRewardVerify: " + rewardVerify);
                        if (rewardVerify) {
                            rewarded = true;
                            sendResult(activity, "reward");
                        }
                    }

                    @Override
                    public void onAdClose() {
                        PnLog.d(TAG, "onAdClose, rewarded: " + rewarded);
                        if (!rewarded) {
                            sendResult(activity, "cancel");
                        }
                    }

                    @Override
                    public void onVideoError() {
                        PnLog.e(TAG, "onVideoError");
                        sendResult(activity, "cancel");
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
    }

    private void sendResult(Activity activity, String status) {
        Intent intent = new Intent("PnSDKAdRewardsNotification");
        intent.putExtra("status", status);
        intent.setPackage(activity.getPackageName());
        activity.getApplicationContext().sendBroadcast(intent);
    }
}
