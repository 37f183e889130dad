/*
 * Static logging front end that writes each message to logcat and, once setLog2File(true) is
 * called, also appends a timestamped line to a file under the app's external files directory. File
 * output needs setContext first, since writeLogtoFile resolves the directory through mAppContext.
 * The file name is fixed when setLog2File runs, so each call starts a new file name. Failures
 * while writing the file are caught and printed, so logging never throws to callers.
 */
package com.tencent.msgame.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    private static final int LOG_LEVEL_NONE = 0;
    private static final int LOG_LEVEL_ALL = 1;
    private static final int LOG_LEVEL_VERBOSE = 2;
    private static final int LOG_LEVEL_DEBUG = 3;
    private static final int LOG_LEVEL_INFO = 4;
    private static final int LOG_LEVEL_WARN = 5;
    private static final int LOG_LEVEL_ERROR = 6;
    public static final String TAG = "MSGameJava";


    private static Context mAppContext = null;
    private static boolean isLog2File = false;
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static SimpleDateFormat logFileDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private static String LOG_FILE_NAME = "_logcat.log";
    private static String LOG_PATH_SDCARD_DIR = "/LogFiles/General/Logcats";
    /**
     * Set by setLog2File with the pattern "yyyy-MM-dd_HH-mm-ss"; with LOG_FILE_NAME it forms a
     * name such as "<stamp>_logcat.log".
     */
    private static String needWriteFile;


    /**
     * Only compared with LOG_LEVEL_NONE, and nothing here changes it, so every message passes.
     */
    private static int logLevel = LOG_LEVEL_ALL;

    /*
     * Is log to file.
     */
    public static void setLog2File(boolean isLog2File) {
        LogUtils.isLog2File = isLog2File;

        Date logDate = new Date();
        // Recomputed even when turning file logging off, so turning it on again later writes to a
        // fresh file.
        needWriteFile = logFileDateFormat.format(logDate);
    }

    public static void setContext(Context context) {
        mAppContext = context;
    }

    public static void LogDebug(String msg) {
        if (logLevel == LOG_LEVEL_NONE) {
            return;
        }
        Log.d(TAG, msg);
        if (isLog2File) {
            writeLogtoFile("[Debug]", TAG, msg);
        }
    }

    public static void LogDebug(String tag, String msg) {
        if (logLevel == LOG_LEVEL_NONE) {
            return;
        }
        Log.d(tag, msg);
        if (isLog2File) {
            writeLogtoFile("[Debug]", tag, msg);
        }
    }

    public static void LogError(String msg) {
        if (logLevel == LOG_LEVEL_NONE) {
            return;
        }
        Log.e(TAG, msg);
        if (isLog2File) {
            writeLogtoFile("[Error]", TAG, msg);
        }
    }

    public static void LogError(String tag, String msg) {
        if (logLevel == LOG_LEVEL_NONE) {
            return;
        }
        Log.e(tag, msg);
        if (isLog2File) {
            writeLogtoFile("[Error]", tag, msg);
        }

    }

    public static void LogStackTrace(Exception ex) {
        LogStackTrace("", ex);
    }

    public static void LogStackTrace(String tag, Exception ex) {
        if (logLevel == LOG_LEVEL_NONE) {
            return;
        }
        // Overwrites the exception's recorded frames with the stack at this call.
        ex.fillInStackTrace();
        Log.d(TAG, tag, ex);
        if (isLog2File) {
            // Only the tag text goes to the file, not the stack trace.
            writeLogtoFile("[Debug] LogStackTrace ", TAG, tag);
        }
    }

    public static void LogCaller() {
        if (logLevel == LOG_LEVEL_NONE) {
            return;
        }

        Thread self = Thread.currentThread();
        // Takes a frame three levels down the current thread's stack, past LogCaller's own frame,
        // to report where it was called from.
        String msg = self.getStackTrace()[3].toString();
        msg += " [threadid = " + self.getId() + "]";
        Log.d(TAG, msg);
        if (isLog2File) {
            writeLogtoFile("[Debug] LogCaller", TAG, msg);
        }
    }

    /**
     * Synchronized so lines from different threads don't interleave, and the shared
     * SimpleDateFormat, which is not thread-safe, is used by one thread at a time.
     */
    private static synchronized void writeLogtoFile(String level, String tag, String text) {
        try {
            Date logDateTime = new Date();
            long threadId = Thread.currentThread().getId();
            int pid = android.os.Process.myPid();
            // Fields are separated by four spaces: time, level, thread and process ids, tag, text.
            String needWriteMessage = myLogSdf.format(logDateTime) + "    " + level + "    ThreadId:" + threadId + ",Pid:" + pid + "    " + tag + "    " + text;


            //采用app私有目录存放log文件
            File dir = mAppContext.getExternalFilesDir(LOG_PATH_SDCARD_DIR);
            // A null mAppContext or a null directory throws here; the catch below swallows it and
            // the line is lost.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir.toString(), needWriteFile+ LOG_FILE_NAME);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opened in append mode and closed after each line, which flushes it to disk.
            try (FileWriter fileWriter = new FileWriter(file, true);
                 BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(needWriteMessage);
                bufferedWriter.newLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
