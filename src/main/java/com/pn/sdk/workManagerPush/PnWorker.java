/*
 * Runs as a WorkManager job that turns its input data into a local notification: doWork reads the
 * title and message stored under WorkManagerHelper's keys and passes them to NotificationHelper
 * with no large icon.
 */
package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.utils.PnLog;

public class PnWorker extends Worker {

    private static final String TAG = "PnSDK PnWorker";
    /**
     * 实例化PnWorker
     *
     * @param context      上下文
     * @param workerParams WorkManager管理的参数列表
     */
    public PnWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * 执行本地推送任务
     */
    @Override
    public Result doWork() {
        PnLog.v(TAG, "doWork()");
        Data data = getInputData();
        String title = data.getString(WorkManagerHelper.DATA_KEY_TITLE);
        String message = data.getString(WorkManagerHelper.DATA_KEY_MESSAGE);

        PnLog.d(TAG, "执行本地推送, 标题: " + title + " 内容: " + message);
        // 通知
        NotificationHelper.sendNotification(title, message, null);
        // Always reports success, even when NotificationHelper skipped the post, so WorkManager
        // never retries the job.
        return Result.success();
    }

}
