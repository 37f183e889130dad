/*
 * Schedules and cancels one-shot local notification jobs through WorkManager. All three
 * workEnqueue overloads end in the millisecond-delay one. The string and Date forms convert the
 * target to epoch milliseconds, and enqueueAtTargetTime turns that into a delay from now and drops
 * past times. The delay form then builds a PnWorker request that carries the title and message and
 * is tagged with the caller's id. deleteWork cancels by those same tags, so the id given when
 * scheduling is the handle for cancelling.
 */
package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.DateUtil;
import com.pn.sdk.utils.PnLog;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WorkManagerHelper {

    private static final String TAG = "PnSDK WorkManagerHelper";

    /**
     * Input-data keys shared with PnWorker, which reads the title and message back under the same
     * names.
     */
    static final String DATA_KEY_TITLE = "title";
    static final String DATA_KEY_MESSAGE = "message";

    // region 按延迟时间执行通知任务

    /**
     * 按延迟时间执行通知任务
     *
     * @param id          ID
     * @param delayTimeMillis 距当前时间的毫秒数
     * @param title       标题
     * @param message     内容信息
     * @param data        自定义通知数据
     */
    public static void workEnqueue(String id, long delayTimeMillis, String title,
                                   String message, Map data) {
        PnLog.d(TAG, "延迟执行通知任务：");
        // The id is required because it becomes the only tag by which this job can be cancelled
        // later.
        if (id == null || id.isEmpty()) {
            PnLog.e(TAG, "通知任务ID不能为空，不创建任务");
            return;
        }
        PnLog.d(TAG, "id: " + id + " title: " + title + " message: " + message +
                " delayTimeMillis: " + delayTimeMillis);

        // Each call enqueues a new, independent request. Scheduling twice with the same id gives
        // two notifications, and both are cancelled together by that id.
        Data workData = new Data.Builder()
                .putString(DATA_KEY_TITLE, title)
                .putString(DATA_KEY_MESSAGE, message)
                .build();
        // 构建一次性的异步任务请求
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(PnWorker.class)
                        .setInitialDelay(delayTimeMillis, TimeUnit.MILLISECONDS)
                        .setInputData(workData)
                        .addTag(id)
                        .build();
        // 把异步任务请求加入执行队列
        getWorkManager().enqueue(workRequest);
    }
    // endregion

    // region 按指定时间执行通知任务
    /**
     * 按指定时间执行通知任务
     *
     * @param id          任务id
     * @param targetTime  目标时间
     * @param title       标题
     * @param message     内容信息
     * @param data        自定义通知数据
     */
    public static void workEnqueue(String id, String targetTime,
                                   String title, String message, Map data) {
        PnLog.d(TAG, "指定时间执行通知任务：");

        long currentTimeMillis = System.currentTimeMillis();

        // An unparsable string yields 0 from getTargetTimeMillis, which lies in the past, so
        // enqueueAtTargetTime drops the job instead of scheduling it.
        long targetLongTime = getTargetTimeMillis(targetTime);

        enqueueAtTargetTime(id, currentTimeMillis, targetLongTime, title, message, data);
    }
    // endregion

    // region 按特定时间执行通知任务
    /**
     * 按特定时间执行通知任务
     *
     * @param id      任务id
     * @param date    特定时间
     * @param title   标题
     * @param message 内容信息
     * @param data 自定义通知信息
     */
    public static void workEnqueue(String id, Date date,
                                   String title, String message, Map data) {
        PnLog.d(TAG, "特定时间执行通知任务：");

        long currentTimeMillis = System.currentTimeMillis();
        long targetLongTime = getTargetTimeMillis(date);
        enqueueAtTargetTime(id, currentTimeMillis, targetLongTime, title, message, data);
    }
    // endregion

    /**
     * 在目标时间执行通知任务
     *
     * @param id              唯一ID
     * @param currentTimeMillis 当前时间
     * @param targetTimeMillis  目标时间
     * @param title           标题
     * @param message         内容信息
     * @param data            自定义通知数据
     */
    private static void enqueueAtTargetTime(String id, long currentTimeMillis,
                                            long targetTimeMillis, String title, String message,
                                            Map data) {
        // Example: a target of 1,700,000,060,000 with now at 1,700,000,000,000 gives a delay of
        // 60,000 ms, one minute. A target equal to now gives 0 and still schedules an immediate
        // run.
        long delayTimeMillis = targetTimeMillis - currentTimeMillis;
        if (delayTimeMillis < 0) {
            PnLog.d(TAG, "时间已成为过去时，不加入任务！");
            return;
        }

        PnLog.d(TAG, "delayTimeMillis: " + delayTimeMillis);

        workEnqueue(id, delayTimeMillis, title, message, data);
    }

    /**
     * 删除任务，ids为空时删除全部本地通知任务
     *
     * @param ids id列表
     */
    public static void deleteWork(List<String> ids) {
        PnLog.d(TAG, "删除通知任务");
        WorkManager workManager = getWorkManager();

        // A null or empty list cancels every PnWorker job. This relies on WorkManager tagging each
        // request with its worker's class name, which includes the requests built here.
        if (ids == null || ids.isEmpty()) {
            PnLog.d(TAG, "ids is null, delete all local notification work!");
            workManager.cancelAllWorkByTag(PnWorker.class.getName());
            return;
        }
        for (String id : ids) {
            // Blank ids are skipped because workEnqueue never schedules work under them.
            if (id == null || id.isEmpty()) {
                PnLog.w(TAG, "忽略无效的通知任务ID");
                continue;
            }
            PnLog.d(TAG, "cancelAllWorkByTag is: " + id);
            workManager.cancelAllWorkByTag(id);
        }
    }

    // region 其它辅助方法
    private static WorkManager getWorkManager() {
        // WorkManager.getInstance needs a context; the application context from PnApplication lets
        // scheduling and cancelling work without an Activity.
        Context context = PnApplication.mPnApplication;
        return WorkManager.getInstance(context);
    }

    /**
     * 获取目标时间
     *
     * @param targetTimeDate 目标时间
     * @return 目标时间与1970/01/01 00:00:00 GMT的毫秒数
     */
    private static long getTargetTimeMillis(Date targetTimeDate) {
        PnLog.d(TAG, "getTargetTimeMillis(Date), date: " + targetTimeDate.toString());
        // 获得目标时间的毫秒值
        long targetTimeMillis = DateUtil.dateToLong(targetTimeDate);


        PnLog.d(TAG, "long time: " + targetTimeMillis);
        return targetTimeMillis;
    }

    /**
     * 获取目标时间
     *
     * @param targetTimeString 目标时间字符串 yyyy-MM-dd HH:mm:ss
     * @return 目标时间与1970/01/01 00:00:00 GMT的毫秒数
     */
    private static long getTargetTimeMillis(String targetTimeString) {
        PnLog.d(TAG, "getTargetTimeMillis(String), string date: " + targetTimeString);
        // Stays 0 when parsing fails, which callers treat as a time already in the past.
        long targetTimeMillis = 0L;
        // 获得目标时间的毫秒值
        try {
            targetTimeMillis = DateUtil.stringToLong(targetTimeString,
                    "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        PnLog.d(TAG, "long time: " + targetTimeMillis);
        return targetTimeMillis;
    }
    // endregion
}
