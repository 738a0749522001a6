package com.zenlavex.homemate.common.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prefixed logger that sends each message to logcat, to the log file through LogFileWriter, or
 * both. Instances come from the static getters, each creating its instance on first use.
 */
public class DebugLog {

    public static String tag = "HM";

    private static Context appContext;

    private static DebugLog oakLogger = null;
    private static DebugLog elmLogger = null;
    private static DebugLog pineLogger = null;
    private static DebugLog ashLogger = null;
    private static DebugLog firLogger = null;
    private static DebugLog yewLogger = null;
    private static DebugLog commLogger = null;
    private static DebugLog kDebugLogger = null;
    private static DebugLog bayLogger = null;
    private static DebugLog commAltLogger = null;
    private static DebugLog hmDebugLogger = null;

    private String tagPrefix;

    /**
     * 打开/关闭日志 true:打开 false:关闭
     */
    private static boolean enabled = true;

    /**
     * Controls output to the log file; enabled controls logcat output.
     */
    private static boolean debugEnabled = true;

    private static Hashtable<String, DebugLog> loggers = new Hashtable<String, DebugLog>();

    private DebugLog(String tagPrefix) {
        this.tagPrefix = tagPrefix;
    }

    /**
     * Writes the static tag, so the change applies to every logger instance.
     */
    public void setTag(String newTag) {
        tag = newTag;
    }

    /**
     * Must be set before the first file write, because the first LogFileWriter.getInstance call
     * keeps this context.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean isEnabled() {
        // LogConfig.isPrintLog() can keep logcat output on even after setEnabled(false).
        return enabled ||  LogConfig.isPrintLog();
    }

    public static void setEnabled(boolean newValue) {
        enabled = newValue;
    }

    public static boolean isDebugEnabled() {
        // Likewise, LogConfig.isSaveLog() can keep file output on after setDebugEnabled(false).
        return debugEnabled ||  LogConfig.isSaveLog();
    }

    public static void setDebugEnabled(boolean value) {
        debugEnabled = value;
    }

    public static String levelToString(int level) {
        // Levels not listed below, such as Log.ASSERT, fall back to "D".
        String levelToString = "D";
        switch (level) {
            case Log.VERBOSE:
                levelToString = "V";
                break;
            case Log.DEBUG:
                levelToString = "D";
                break;
            case Log.INFO:
                levelToString = "I";
                break;
            case Log.WARN:
                levelToString = "W";
                break;
            case Log.ERROR:
                levelToString = "E";
                break;
        }
        return levelToString;
    }

    public static DebugLog getHmDebug() {
        if (hmDebugLogger == null) {
            hmDebugLogger = new DebugLog("HMDebug");
        }
        return hmDebugLogger;
    }

    public static DebugLog getComm() {
        if (commLogger == null) {
            commLogger = new DebugLog("comm");
        }
        return commLogger;
    }

    public static DebugLog getKDebug() {
        if (kDebugLogger == null) {
            kDebugLogger = new DebugLog("KDebug");
        }
        return kDebugLogger;
    }

    public static DebugLog getBay() {
        if (bayLogger == null) {
            // The trailing space separates the prefix from the "[" of the caller info, giving
            // "@bay@ [ ...".
            bayLogger = new DebugLog("@bay@ ");
        }
        return bayLogger;
    }

    public static DebugLog getPine() {
        if (pineLogger == null) {
            pineLogger = new DebugLog("@pine@ ");
        }
        return pineLogger;
    }

    public static DebugLog getCommAlt() {
        if (commAltLogger == null) {
            // Same "comm" prefix as getComm, but a separate instance.
            commAltLogger = new DebugLog("comm");
        }
        return commAltLogger;
    }

    public static DebugLog getOak() {
        if (oakLogger == null) {
            oakLogger = new DebugLog("oak");
        }
        return oakLogger;
    }

    public static DebugLog getElm() {
        if (elmLogger == null) {
            elmLogger = new DebugLog("elm");
        }
        return elmLogger;
    }

    public static DebugLog getAsh() {
        if (ashLogger == null) {
            ashLogger = new DebugLog("ash");
        }
        return ashLogger;
    }

    public static DebugLog getFir() {
        if (firLogger == null) {
            firLogger = new DebugLog("fir");
        }
        return firLogger;
    }

    public static DebugLog getYew() {
        if (yewLogger == null) {
            yewLogger = new DebugLog("yew");
        }
        return yewLogger;
    }

    private static String stackTraceToString(Throwable ex) {
        String dump = null;
        // A null throwable gives null; callers then fall back to getMessage().
        if (ex == null) {
            return dump;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try {
            PrintStream stream = new PrintStream(buffer);
            ex.printStackTrace(stream);
            dump = buffer.toString();
        } finally {
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return dump;
    }

    private String getCallerInfo() {
        String callerInfo = null;
        // Native frames, Thread's own getStackTrace frame and this class's frames are skipped, so
        // the first frame left is the code that called the logger. With prefix "oak" on the main
        // thread the result looks like "oak[ main: Foo.java:42 bar() ]".
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        if (stackTraces != null && stackTraces.length > 0) {
            for (StackTraceElement ste : stackTraces) {
                if (ste.isNativeMethod()) {
                    continue;
                }
                if (ste.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (ste.getClassName().equals(this.getClass().getName())) {
                    continue;
                } else {
                    callerInfo = tagPrefix + "[ " + Thread.currentThread().getName() + ": " + ste.getFileName() + ":" + ste.getLineNumber() + " " + ste.getMethodName() + "() ]";
                    break;
                }
            }
        }
        // Stays null if every frame was skipped.
        return callerInfo;
    }

    public void info(Object str) {
        if (isEnabled() || isDebugEnabled()) {
            // Computed once and used for both logcat and file output.
            String caller = getCallerInfo();
            if (isEnabled()) {
                if (caller != null) {
                    Log.i(tag, caller + " - " + str);
                } else {
                    // Only reached when no caller was found. str must then be non-null, while the
                    // concatenated form above prints a null str as "null".
                    Log.i(tag, str.toString());
                }
            }

            if (isDebugEnabled()) {
                // The file gets the same text as logcat; LogFileWriter adds the timestamp, level
                // letter and tag.
                LogFileWriter.getInstance(appContext).write(Log.INFO, tag, caller != null ? caller + " - " + str : str.toString());
            }
        }
    }

    public void debug(Object str) {
        if (isEnabled() || isDebugEnabled()) {
            String caller = getCallerInfo();
            if (isEnabled()) {
                if (caller != null) {
                    String tagMsg = caller + " - " + str;
                    Log.d(tag, tagMsg);
                } else {
                    Log.d(tag, str.toString());
                }
            }

            if (isDebugEnabled()) {
                LogFileWriter.getInstance(appContext).write(Log.DEBUG, tag, caller != null ? caller + " - " + str : str.toString());
            }
        }
    }

    public void debugCaller() {
        if (isEnabled() || isDebugEnabled()) {
            String caller = getCallerInfo();
            if (isEnabled()) {
                if (caller != null) {
                    Log.d(tag, caller + " - ");
                } else {
                    Log.d(tag, "");
                }
            }

            if (isDebugEnabled()) {
                LogFileWriter.getInstance(appContext).write(Log.DEBUG, tag, caller != null ? caller + " - " : "");
            }
        }
    }

    public void verbose(Object str) {
        if (isEnabled() || isDebugEnabled()) {

            String caller = getCallerInfo();
            if (isEnabled()) {
                if (caller != null) {
                    Log.v(tag, caller + " - " + str);
                } else {
                    Log.v(tag, str.toString());
                }
            }

            if (isDebugEnabled()) {
                LogFileWriter.getInstance(appContext).write(Log.VERBOSE, tag, caller != null ? caller + " - " + str : str.toString());
            }
        }
    }

    public void warn(Object str) {
        if (isEnabled() || isDebugEnabled()) {
            String caller = getCallerInfo();
            if (isEnabled()) {
                if (caller != null) {
                    Log.w(tag, caller + " - " + str);
                } else {
                    Log.w(tag, str.toString());
                }
            }

            if (isDebugEnabled()) {
                LogFileWriter.getInstance(appContext).write(Log.WARN, tag, caller != null ? caller + " - " + str : str.toString());
            }
        }
    }

    public void error(Object str) {
        if (isEnabled() || isDebugEnabled()) {
            String caller = getCallerInfo();
            if (isEnabled()) {
                if (caller != null) {
                    Log.e(tag, caller + " - " + str);
                } else {
                    Log.e(tag, str.toString());
                }
            }

            if (isDebugEnabled()) {
                LogFileWriter.getInstance(appContext).write(Log.ERROR, tag, caller != null ? caller + " - " + str : str.toString());
            }
        }
    }

    public void errorTrace(Exception ex) {
        if (isEnabled() || isDebugEnabled()) {
            if (isEnabled()) {
                // ex must be non-null here. The file copy below carries no caller prefix.
                ex.printStackTrace();
            }

            if (isDebugEnabled()) {
                String stackTrace = stackTraceToString(ex);
                if (TextUtils.isEmpty(stackTrace)) {
                    // Falls back to the message when the trace dump is empty.
                    stackTrace = ex.getMessage();
                }
                LogFileWriter.getInstance(appContext).write(Log.ERROR, tag, "error:" + stackTrace);
            }
        }
    }


    public void errorWithMessage(String errorMsg, Throwable cause) {
        if (isEnabled() || isDebugEnabled()) {
            String caller = getCallerInfo();
            if (isEnabled()) {
                // cause must be non-null on both paths.
                cause.printStackTrace();
            }

            if (isDebugEnabled()) {
                String stackTrace = stackTraceToString(cause);
                if (TextUtils.isEmpty(stackTrace)) {
                    stackTrace = cause.getMessage();
                }
                // File line format: {Thread:name}[prefix + caller:] errorMsg.error:trace.
                LogFileWriter.getInstance(appContext).write(Log.ERROR, tag,
                        "{Thread:" + Thread.currentThread().getName()
                                + "}[" + tagPrefix + caller
                                + ":] " + errorMsg + ".error:" + stackTrace);
            }
        }
    }

    public void debugJson(String message) {
        // Null or empty input logs a fixed notice at debug level instead of being parsed.
        if (TextUtils.isEmpty(message)) {
            debug("Empty/Null json content");
            return;
        }

        try {
            // Only text starting with "{" or "[" is logged. Anything else, including text with
            // leading whitespace, produces no output at all.
            if (message.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(message);
                // Re-serialised with 4-space indentation.
                debug(jsonObject.toString(4));
            } else if (message.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(message);
                debug(jsonArray.toString(4));
            }

        } catch (JSONException e) {
            // On a parse failure the raw text is logged at error level together with the parser's
            // message.
            error(e.getMessage() + "\n" + message);
        } catch (Exception e) {
            error(e.getMessage() + "\n" + message);
        }
    }

    public void printJson(String message, int level) {
        // The notice always goes to debug, whatever level was asked for.
        if (TextUtils.isEmpty(message)) {
            debug("Empty/Null json content");
            return;
        }

        try {
            if (message.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(message);
                logAt(level, jsonObject.toString(4));
            } else if (message.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(message);
                logAt(level, jsonArray.toString(4));
            }

        } catch (JSONException e) {
            error(e.getMessage() + "\n" + message);
        } catch (Exception e) {
            error(e.getMessage() + "\n" + message);
        }
    }

    private void logAt(int level, String msg) {
        // Levels other than these four, such as Log.VERBOSE, are dropped silently.
        switch (level) {
            case Log.INFO:
                info(msg);
                break;
            case Log.DEBUG:
                debug(msg);
                break;
            case Log.ERROR:
                error(msg);
                break;
            case Log.WARN:
                warn(msg);
                break;
        }
    }
}
