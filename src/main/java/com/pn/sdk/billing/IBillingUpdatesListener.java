/*
 * Codes arrive as plain ints and tokens as strings, so implementations compare them against the
 * billing library's constants themselves.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * BillingManager的结果回调：连接、消费、购买更新、失败状态和拉起购买弹框。
 */
public interface IBillingUpdatesListener {
    void onBillingClientSetupFinished(boolean isSuccess);

    void onConsumeFinished(String token, int responseCode);

    // purchase为null表示流程结束但没有可处理的购买项
    void onPurchaseUpdate(Purchase purchase);

    void onBillingFailedStates(int billingResponseCode);

    void launchBillingFlow();
}
