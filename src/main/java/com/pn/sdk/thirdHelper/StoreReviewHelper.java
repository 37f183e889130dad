/*
 * Offers the user a way to rate the app on Google Play, except in CN builds, where it returns at
 * once. On API 21 and above it uses the Play in-app review flow. requestReviewFlow runs
 * asynchronously and, on success, launchReviewFlow is started on the given activity, with a
 * translated message shown when that flow completes. Below API 21 it opens the Play Store page
 * directly and falls back to the web page when no store app handles the intent.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;

public class StoreReviewHelper {
    private static final String TAG = "PnSDK StoreReviewHelper";

    public static void openStoreReview(final Activity activity) {
        if (PnUtils.isCN()) {
            PnLog.d(TAG, "国内包不需要评分");
            return;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PnLog.d(TAG, "打开Google应用内评分");
                // The ReviewManager is built from the application object; the activity is needed
                // only to launch the flow.
                final ReviewManager manager = ReviewManagerFactory.create(PnApplication.mPnApplication);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            // The flow starts only after the request has succeeded, using the
                            // ReviewInfo that request returned.
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown.
                                    if (task.isSuccessful() || task.isComplete()) {
                                        PnLog.d(TAG, "评分结束。");
                                        PnMessage.showMessageTranslate("STOREVIEW_ALERT");
                                    } else {
                                        // The exception text is logged and shown to the user; a
                                        // failed task without an exception is only logged.
                                        PnLog.e(TAG, "评分异常。");
                                        if (task.getException() != null) {
                                            PnLog.e(TAG, "异常：" + task.getException().toString());
                                            PnMessage.showMessage(activity, task.getException().getMessage());
                                        }
                                    }
                                }
                            });
                        } else {
                            // There was some problem, continue regardless of the result.
                            if (task.getException() != null) {
                                // A failed request is only logged; it does not fall back to
                                // goStoreReview.
                                PnLog.w(TAG, "评分失败：" + task.getException().toString());
                            } else {
                                PnLog.w(TAG, "评分失败。");
                            }
                        }
                    }
                });

            } else {
                // Devices below Lollipop skip the in-app flow and open the store page instead.
                goStoreReview(activity);
            }

        }
    }

    private static void goStoreReview(final Activity activity) {
        PnLog.d(TAG, "goStoreReview");
        try {
            // go Google Play
            FacebookHelper.getInstance().appEventNameRated();
            Uri uri = Uri.parse("market://details?id=" + PnApplication.mPnApplication.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app: the store page opens on the web instead.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + PnApplication.mPnApplication.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Only the web fallback sets FLAG_ACTIVITY_NEW_TASK.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goToMarket);
        }
    }
}
