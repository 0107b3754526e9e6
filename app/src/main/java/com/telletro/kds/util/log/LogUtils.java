/*
 * Writes debug messages to logcat and, on request, appends them with a timestamp to a text file on
 * external storage. dumpLog prefixes the time and hands the line to saveLog. saveLog does the file
 * work on a single background thread, so lines are appended in call order and callers do not wait
 * on disk. logLong splits messages longer than one logcat line.
 */
package com.telletro.kds.util.log;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUtils {

    public static final String LOG_FILE_PATH =
            Environment.getExternalStorageDirectory() + "/data_log/printLog.txt";

    /**
     * One worker thread keeps appends from overlapping and preserves their order.
     */
    private static ExecutorService singleThread = Executors.newSingleThreadExecutor();

    private static void saveLog(final String log) {
        if (!TextUtils.isEmpty(log)) {
            singleThread.execute(() -> {
                File file = new File(LOG_FILE_PATH);
                File parentFolder = file.getParentFile();
                if (parentFolder != null && !parentFolder.exists()) {
                    parentFolder.mkdirs();
                }

                // Once the file passes 5 MB (5,242,880 bytes) it is deleted and started fresh
                // before this line is appended, so older lines are lost.
                if (file.exists() && file.isFile()) {
                    long len = file.length();
                    if (len > 1024 * 1024 * 5) {
                        file.delete();
                    }
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                FileWriter writer = null;
                try {
                    // Opened in append mode and closed again after each line.
                    writer = new FileWriter(LOG_FILE_PATH, true);
                    writer.write(log);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    public static void dumpLog(String str) {
        dumpLog(str, false);
    }

    public static void dumpLog(String str, boolean isPrint) {
        // Empty or null strings are neither printed nor saved.
        if (!TextUtils.isEmpty(str)) {
            if (isPrint) {
                Log.d("TTTTT", str);
            }
            // Each stored line is the time, three spaces, the message and a newline.
            saveLog(getCurTimeStr() + "   " + str + "\n");
        }
    }

    /**
     * The message always goes to logcat; isRecordInLog also stores it in the file, without the
     * tag.
     */
    public static void log(String tag, String msg, boolean isRecordInLog) {
        Log.d(tag, msg);
        if (isRecordInLog) {
            dumpLog(msg);
        }
    }

    public static void log(String tag, String msg) {
        log(tag, msg, false);
    }

    public static String getCurTimeStr() {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
    }

    public static void logLong(String tag, String msg) {
        // The chunk size leaves room for the tag: with tag "KDS" p is 1998, so a 5000-character
        // message prints as 1998, 1998 and 1004 characters.
        int p = 2001 - tag.length(); //单行输出要减去tag的长度
        while (msg.length() > p) { //循环截取
            String logContent = msg.substring(0, p);
            msg = msg.substring(p);
            Log.d(tag, logContent);
        }
        Log.d(tag, msg); //打印剩余日志
    }
}
