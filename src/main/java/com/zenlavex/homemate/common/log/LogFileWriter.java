/*
 * Appends formatted log lines to a text file in a HomeMate folder and starts a new file once the
 * current one reaches 15 MiB. write, clearAndRotate and close hand their work as Runnables to
 * ThreadManager.submitSerialTask rather than running it inline. No file is open until
 * createLogFile succeeds; clearAndRotate reaches it only after clearOldLogs has set the static
 * logDir through initLogDir. Until a file is open, write drops every line.
 */
package com.zenlavex.homemate.common.log;

import android.content.Context;

import com.zenlavex.homemate.common.util.ThreadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件管理类
 */
public class LogFileWriter {

    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes; a file at or above this length triggers rotation after
     * the write that reached it.
     */
    private static final int MAX_FILE_SIZE = 15 * 1024 * 1024; //15M

    public static String folderName = "HomeMate";

    /**
     * Null until createLogFile succeeds, and null again after close; write checks it before each
     * use.
     */
    private FileOutputStream outputStream = null;

    private volatile File currentFile;
    private volatile String currentFileName;

    /**
     * Static and set only by initLogDir; the createLogFile(logDir) calls in write and
     * clearAndRotate rely on clearOldLogs having set it just before.
     */
    private static String logDir;
    private static LogFileWriter instance = null;

    private Context context;

    private LogFileWriter(Context context) {
        this.context = context;
    }

    /**
     * 获得日志文件管理类实例
     */
    public static LogFileWriter getInstance(Context context) {
        // Later calls return this first instance and ignore the context they pass.
        if (instance == null) {
            instance = new LogFileWriter(context);
        }
        return instance;
    }

    //log日志时间戳
    public static String getTimeStamp() {
        String timeStamp = "";
        try {
            // Pattern is month-day, then hours:minutes:seconds.milliseconds; any failure leaves
            // the result as "".
            timeStamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
        }
        return timeStamp;
    }

    //log文件名时间戳
    public static String getFileNameTimestamp() {
        String timeStamp = "";
        try {
            // The same clock value down to milliseconds, with no separators except the dot before
            // the milliseconds, used inside file names.
            timeStamp = new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
        }
        return timeStamp;
    }

    /**
     * 删除旧的日志文件
     */
    public void clearOldLogs(Context context) {
        // initLogDir runs again here so the directory follows the current storage state. listFiles
        // is only called on a real directory, and FileUtil.cleanOldLogs decides which files count
        // as old.
        initLogDir(context);
        File logFile = getLogDir();
        if (logFile.isDirectory()) {
            File[] logList = logFile.listFiles();
            FileUtil.cleanOldLogs(logList);
        }
    }

    private File getLogDir() {
        File dir = new File(logDir);
        if (!dir.exists()) {
            // The result of mkdirs is not acted on; if the directory is still missing,
            // clearOldLogs skips cleaning.
            if (dir.mkdirs()) {
            }
        }
        return dir;
    }

    /**
     * The folder snapshots and recordings are saved in (the log folder), made when missing.
     */
    public String getPicPath(Context context) {
        initLogDir(context);
        return getLogDir().getAbsolutePath();
    }

    /**
     * 初始化日志路径
     */
    public String initLogDir(Context context) {
        // Uses external storage when FileUtil reports it mounted, otherwise the app's private
        // files directory; folderName is appended in both cases.
        if (FileUtil.isSdCardMounted()) {
            logDir = FileUtil.getSdCardPath() + File.separator + folderName;
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + folderName;
        }
        return logDir;
    }

    /**
     * 日志写入
     */
    public void write(final int level, final String tag, final String msg) {
        ThreadManager.getInstance().submitSerialTask(new Runnable() {
            @Override
            public void run() {
                // Each line is "timestamp  L tag msg" plus a newline, encoded with the platform
                // default charset. The size check comes after the write, so the whole line lands
                // in the old file before rotation.
                if (outputStream != null) {
                    try {
                        synchronized ("logLock") {
                            outputStream.write((getTimeStamp() + "  " + DebugLog.levelToString(level) + " " + tag + " " + msg + "\n").getBytes());
                            if (isFileFull(currentFile)) {
                                // clearOldLogs also refreshes logDir before the new file is
                                // created in it.
                                clearOldLogs(context);
                                createLogFile(logDir);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 清除旧文件并生成新的日志文件
     */
    public void clearAndRotate() {
        ThreadManager.getInstance().submitSerialTask(new Runnable() {
            @Override
            public void run() {
                clearOldLogs(context);
                createLogFile(logDir);
            }
        });

    }

    /**
     * 生成日志文件
     */
    public void createLogFile(String logDir) {
        //文件名称
        currentFileName = "HomeMate_" + getFileNameTimestamp() + ".txt";
        try {
            File newFile = new File(logDir, currentFileName);
            // The new stream is opened before the old one is closed, so if opening fails the
            // current file stays in use.
            FileOutputStream newStream = new FileOutputStream(newFile);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            currentFile = newFile;
            outputStream = newStream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        ThreadManager.getInstance().submitSerialTask(new Runnable() {
            @Override
            public void run() {
                // The field is cleared, so later lines are dropped until createLogFile opens a
                // new stream.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        });


    }


    /**
     * 日志文件是否超过阈值
     */
    private boolean isFileFull(File file) {
        // A null file, as before any createLogFile, counts as not full.
        return file != null && file.length() >= MAX_FILE_SIZE;
    }
}
