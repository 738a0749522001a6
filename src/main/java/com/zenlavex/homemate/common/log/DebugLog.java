/*
 * Sends each message from a named logger to Android logcat and, through LogFileWriter, to a log
 * file, each output with its own on/off switch. Callers get a DebugLog from a static getter. A few
 * getters use lazily filled fields; the rest go through a map keyed by prefix, so getters that
 * share a prefix share one instance. Every message method first builds a caller string from the
 * current stack. It then writes that string with the message to logcat when isEnabled() holds, and
 * to the file when isDebugEnabled() holds. The tag, both switches and the app context are static
 * and shared by all instances; only the prefix differs between them.
 */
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

public class DebugLog {

    /**
     * Logcat tag used by every instance and written into each file line; setTag changes it for all
     * loggers at once.
     */
    public static String tag = "HM";

    /**
     * Passed to LogFileWriter.getInstance on each file write; that writer keeps only the context
     * from its first call, so the value set here at that moment is the one it uses.
     */
    private static Context appContext;

    /**
     * Lazily created instances for the fixed getters below; they are kept apart from the loggers
     * map, so named() never returns one of them even when the prefix matches.
     */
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

    /**
     * The only per-instance state: it starts the caller string, so two instances with the same
     * prefix produce identical output.
     */
    private String tagPrefix;

    /**
     * 打开/关闭日志 true:打开 false:关闭
     */
    private static boolean enabled = true;

    /**
     * File-output switch; like enabled it starts true, so LogConfig.isSaveLog() only has an effect
     * after setDebugEnabled(false).
     */
    private static boolean debugEnabled = true;

    /**
     * Cache behind named(), keyed by prefix, filled on first request and never cleared.
     */
    private static Hashtable<String, DebugLog> loggers = new Hashtable<String, DebugLog>();

    /**
     * Private, so instances come only from the static getters.
     */
    private DebugLog(String tagPrefix) {
        this.tagPrefix = tagPrefix;
    }

    /**
     * An instance method that writes the static tag, so calling it on any logger retags the output
     * of all of them.
     */
    public void setTag(String newTag) {
        tag = newTag;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * True when the local flag or LogConfig.isPrintLog() is true; while enabled keeps its default
     * of true, logcat output stays on whatever LogConfig returns.
     */
    public static boolean isEnabled() {
        return enabled ||  LogConfig.isPrintLog();
    }

    public static void setEnabled(boolean newValue) {
        enabled = newValue;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled ||  LogConfig.isSaveLog();
    }

    public static void setDebugEnabled(boolean value) {
        debugEnabled = value;
    }

    /**
     * Maps an android.util.Log level to the one-letter code in file lines; any unmatched level,
     * such as Log.ASSERT, falls back to "D".
     */
    public static String levelToString(int level) {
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
        // Each fixed getter creates its instance on the first call and returns that same instance
        // afterwards.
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
            // The trailing space is part of the prefix, so caller strings read "@bay@ [ main:
            // ...".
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

    /**
     * Uses the same "comm" prefix as getComm but is a separate instance, so output from the two
     * cannot be told apart.
     */
    public static DebugLog getCommAlt() {
        if (commAltLogger == null) {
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

    /**
     * Prints the full stack trace of ex into an in-memory buffer, so nothing reaches stderr, and
     * returns it as a string; returns null for a null ex.
     */
    private static String stackTraceToString(Throwable ex) {
        String dump = null;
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
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        if (stackTraces != null && stackTraces.length > 0) {
            // Frames run from the innermost call outward. Native frames and frames of Thread (such
            // as getStackTrace itself) are skipped, and so is every DebugLog frame. This means
            // wrappers such as d(), logAt() or debugJson() still report the external caller.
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
        // Null when the stack is empty or holds only skipped frames; the message methods then log
        // the bare message.
        return callerInfo;
    }

    /**
     * The caller string is computed once and reused for both logcat and the file. If no caller is
     * found, str.toString() is called, so str must be non-null; with a caller, a null str is
     * printed as "null" through string concatenation.
     */
    public void info(Object str) {
        // This outer check skips the stack walk entirely when both outputs are off.
        if (isEnabled() || isDebugEnabled()) {
            String caller = getCallerInfo();
            if (isEnabled()) {
                if (caller != null) {
                    Log.i(tag, caller + " - " + str);
                } else {
                    Log.i(tag, str.toString());
                }
            }

            if (isDebugEnabled()) {
                // LogFileWriter adds the timestamp, the level letter and the tag around this text.
                LogFileWriter.getInstance(appContext).write(Log.INFO, tag, caller != null ? caller + " - " + str : str.toString());
            }
        }
    }

    /**
     * Same flow as info, at DEBUG level.
     */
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

    /**
     * Logs only the caller string followed by " - ", or an empty line when no caller frame is
     * found; trace, printTrace and logCurrentMethod all end up here.
     */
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

    /**
     * Same flow as info, at VERBOSE level.
     */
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

    /**
     * Same flow as info, at WARN level.
     */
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

    /**
     * Same flow as info, at ERROR level.
     */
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

    /**
     * Builds no caller string. The logcat side is ex.printStackTrace() to stderr, and the file
     * gets "error:" plus the dumped trace. ex must be non-null whenever logcat output is on.
     */
    public void errorTrace(Exception ex) {
        if (isEnabled() || isDebugEnabled()) {
            if (isEnabled()) {
                ex.printStackTrace();
            }

            if (isDebugEnabled()) {
                String stackTrace = stackTraceToString(ex);
                // Falls back to the exception message when the dump is empty; if that message is
                // null too, the file line reads "error:null".
                if (TextUtils.isEmpty(stackTrace)) {
                    stackTrace = ex.getMessage();
                }
                LogFileWriter.getInstance(appContext).write(Log.ERROR, tag, "error:" + stackTrace);
            }
        }
    }


    /**
     * Only the file line carries errorMsg and the caller; the logcat side is just
     * cause.printStackTrace().
     */
    public void errorWithMessage(String errorMsg, Throwable cause) {
        if (isEnabled() || isDebugEnabled()) {
            String caller = getCallerInfo();
            if (isEnabled()) {
                cause.printStackTrace();
            }

            if (isDebugEnabled()) {
                String stackTrace = stackTraceToString(cause);
                if (TextUtils.isEmpty(stackTrace)) {
                    stackTrace = cause.getMessage();
                }
                // The caller string already starts with tagPrefix, so the prefix appears twice.
                // For example, prefix "oak", caller "oak[ main: A.java:10 run() ]" and message
                // "boom" give "{Thread:main}[oakoak[ main: A.java:10 run() ]:] boom.error:"
                // followed by the trace. A null caller appears as "null".
                LogFileWriter.getInstance(appContext).write(Log.ERROR, tag,
                        "{Thread:" + Thread.currentThread().getName()
                                + "}[" + tagPrefix + caller
                                + ":] " + errorMsg + ".error:" + stackTrace);
            }
        }
    }

    /**
     * Pretty-prints a JSON object or array with a four-space indent at DEBUG level. Text that
     * begins with neither "{" nor "[", including text with leading whitespace, logs nothing at
     * all.
     */
    public void debugJson(String message) {
        if (TextUtils.isEmpty(message)) {
            debug("Empty/Null json content");
            return;
        }

        try {
            if (message.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(message);
                debug(jsonObject.toString(4));
            } else if (message.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(message);
                debug(jsonArray.toString(4));
            }

        } catch (JSONException e) {
            // A parse failure is logged at ERROR with the parser message, a newline, then the raw
            // input.
            error(e.getMessage() + "\n" + message);
        } catch (Exception e) {
            error(e.getMessage() + "\n" + message);
        }
    }

    /**
     * Works like debugJson but sends the formatted text through logAt. The notice for empty input
     * still goes to debug, whatever level was requested.
     */
    public void printJson(String message, int level) {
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

    /**
     * Only INFO, DEBUG, ERROR and WARN are handled; any other level, such as Log.VERBOSE, drops
     * the message without a trace.
     */
    private void logAt(int level, String msg) {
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

    /**
     * Named loggers of the other areas, one cached instance per prefix (kept in loggers).
     */
    private static DebugLog named(String prefix) {
        DebugLog log = loggers.get(prefix);
        // Getters that share a prefix get the same cached instance; for example, getDev, getDevLog
        // and getDevLogger all return the "dev" logger.
        if (log == null) {
            log = new DebugLog(prefix);
            loggers.put(prefix, log);
        }
        return log;
    }

    /**
     * Every getter below delegates to named() with a fixed prefix. Note that getCommAltLog uses
     * "commAlt", which is a different prefix from the "comm" used by getCommAlt.
     */
    public static DebugLog accountLogger() { return named("account"); }
    public static DebugLog bindLog() { return named("bind"); }
    public static DebugLog dataLog() { return named("data"); }
    public static DebugLog defaultLog() { return named("default"); }
    public static DebugLog general() { return named("general"); }
    public static DebugLog getAccount() { return named("account"); }
    public static DebugLog getAccountLog() { return named("account"); }
    public static DebugLog getActivityDebug() { return named("activityDebug"); }
    public static DebugLog getActivityLogger() { return named("activity"); }
    public static DebugLog getAd() { return named("ad"); }
    public static DebugLog getAdLog() { return named("ad"); }
    public static DebugLog getAlarmLog() { return named("alarm"); }
    public static DebugLog getAp() { return named("ap"); }
    public static DebugLog getApLog() { return named("ap"); }
    public static DebugLog getAppLog() { return named("app"); }
    public static DebugLog getAuxLog() { return named("aux"); }
    public static DebugLog getAuxLogger() { return named("aux"); }
    public static DebugLog getBin() { return named("bin"); }
    public static DebugLog getBindEditLog() { return named("bindEdit"); }
    public static DebugLog getBle() { return named("ble"); }
    public static DebugLog getBleLog() { return named("ble"); }
    public static DebugLog getCall() { return named("call"); }
    public static DebugLog getCallbackLog() { return named("callback"); }
    public static DebugLog getCamera() { return named("camera"); }
    public static DebugLog getChannelLog() { return named("channel"); }
    public static DebugLog getCommAltLog() { return named("commAlt"); }
    public static DebugLog getCommonLogger() { return named("common"); }
    public static DebugLog getCompare() { return named("compare"); }
    public static DebugLog getConfigLog() { return named("config"); }
    public static DebugLog getControl() { return named("control"); }
    public static DebugLog getControlLog() { return named("control"); }
    public static DebugLog getCrashLogger() { return named("crash"); }
    public static DebugLog getDaoLog() { return named("dao"); }
    public static DebugLog getData() { return named("data"); }
    public static DebugLog getDb() { return named("db"); }
    public static DebugLog getDebugLog() { return named("debug"); }
    public static DebugLog getDebugLogger() { return named("debug"); }
    public static DebugLog getDefault() { return named("default"); }
    public static DebugLog getDefaultLog() { return named("default"); }
    public static DebugLog getDefaultLogger() { return named("default"); }
    public static DebugLog getDetail() { return named("detail"); }
    public static DebugLog getDev() { return named("dev"); }
    public static DebugLog getDevLog() { return named("dev"); }
    public static DebugLog getDevLogger() { return named("dev"); }
    public static DebugLog getDevice() { return named("device"); }
    public static DebugLog getDeviceAddLog() { return named("deviceAdd"); }
    public static DebugLog getDeviceLog() { return named("device"); }
    public static DebugLog getDeviceLogger() { return named("device"); }
    public static DebugLog getDialogLog() { return named("dialog"); }
    public static DebugLog getDoorLock() { return named("doorLock"); }
    public static DebugLog getError() { return named("error"); }
    public static DebugLog getErrorLogger() { return named("error"); }
    public static DebugLog getEvent() { return named("event"); }
    public static DebugLog getEventLog() { return named("event"); }
    public static DebugLog getExtraLogger() { return named("extra"); }
    public static DebugLog getFamilyLog() { return named("family"); }
    public static DebugLog getFamilyLogger() { return named("family"); }
    public static DebugLog getFcm() { return named("fcm"); }
    public static DebugLog getFeedbackLog() { return named("feedback"); }
    public static DebugLog getFinishDebug() { return named("finishDebug"); }
    public static DebugLog getFirmwareLogger() { return named("firmware"); }
    public static DebugLog getFlowLog() { return named("flow"); }
    public static DebugLog getHms() { return named("hms"); }
    public static DebugLog getHttpLogger() { return named("http"); }
    public static DebugLog getImageLogger() { return named("image"); }
    public static DebugLog getInfoLogger() { return named("info"); }
    public static DebugLog getInstance() { return named("instance"); }
    public static DebugLog getInviteLog() { return named("invite"); }
    public static DebugLog getLayoutLog() { return named("layout"); }
    public static DebugLog getLifecycleLog() { return named("lifecycle"); }
    public static DebugLog getLinkageLog() { return named("linkage"); }
    public static DebugLog getLoad() { return named("load"); }
    public static DebugLog getLoadLogger() { return named("load"); }
    public static DebugLog getLockLog() { return named("lock"); }
    public static DebugLog getLockLogger() { return named("lock"); }
    public static DebugLog getLogger() { return named("logger"); }
    public static DebugLog getLong() { return named("long"); }
    public static DebugLog getMain() { return named("main"); }
    public static DebugLog getMainLog() { return named("main"); }
    public static DebugLog getMainLogger() { return named("main"); }
    public static DebugLog getMedia() { return named("media"); }
    public static DebugLog getMediaLog() { return named("media"); }
    public static DebugLog getMemberLog() { return named("member"); }
    public static DebugLog getMessageLog() { return named("message"); }
    public static DebugLog getNavigation() { return named("navigation"); }
    public static DebugLog getNet() { return named("net"); }
    public static DebugLog getNotify() { return named("notify"); }
    public static DebugLog getOtaLog() { return named("ota"); }
    public static DebugLog getPageLogger() { return named("page"); }
    public static DebugLog getPerf() { return named("perf"); }
    public static DebugLog getPrimary() { return named("primary"); }
    public static DebugLog getProtocol() { return named("protocol"); }
    public static DebugLog getPush() { return named("push"); }
    public static DebugLog getPushLog() { return named("push"); }
    public static DebugLog getQrLog() { return named("qr"); }
    public static DebugLog getQuitLog() { return named("quit"); }
    public static DebugLog getRefreshLog() { return named("refresh"); }
    public static DebugLog getRemoteControl() { return named("remoteControl"); }
    public static DebugLog getRequestLogger() { return named("request"); }
    public static DebugLog getResultLog() { return named("result"); }
    public static DebugLog getScene() { return named("scene"); }
    public static DebugLog getSceneLog() { return named("scene"); }
    public static DebugLog getSceneLogger() { return named("scene"); }
    public static DebugLog getSdkLog() { return named("sdk"); }
    public static DebugLog getSecondary() { return named("secondary"); }
    public static DebugLog getSecondaryInstance() { return named("secondaryInstance"); }
    public static DebugLog getSecurity() { return named("security"); }
    public static DebugLog getSecurityLog() { return named("security"); }
    public static DebugLog getSecurityLogger() { return named("security"); }
    public static DebugLog getSetting() { return named("setting"); }
    public static DebugLog getSettingLog() { return named("setting"); }
    public static DebugLog getSmagret() { return named("smagret"); }
    public static DebugLog getSqlLog() { return named("sql"); }
    public static DebugLog getStatusLog() { return named("status"); }
    public static DebugLog getStatusLogger() { return named("status"); }
    public static DebugLog getStoreLog() { return named("store"); }
    public static DebugLog getSwitchLog() { return named("switch"); }
    public static DebugLog getTab() { return named("tab"); }
    public static DebugLog getTableLoadLogger() { return named("tableLoad"); }
    public static DebugLog getTask() { return named("task"); }
    public static DebugLog getTestLog() { return named("test"); }
    public static DebugLog getThirdLogin() { return named("thirdLogin"); }
    public static DebugLog getThirdParty() { return named("thirdParty"); }
    public static DebugLog getTimerLog() { return named("timer"); }
    public static DebugLog getTokenLog() { return named("token"); }
    public static DebugLog getTouch() { return named("touch"); }
    public static DebugLog getTrace() { return named("trace"); }
    public static DebugLog getTraceLog() { return named("trace"); }
    public static DebugLog getTraceLogger() { return named("trace"); }
    public static DebugLog getUiDebug() { return named("uiDebug"); }
    public static DebugLog getUiLog() { return named("ui"); }
    public static DebugLog getUiLogger() { return named("ui"); }
    public static DebugLog getUpgradeLog() { return named("upgrade"); }
    public static DebugLog getUpgradeLogger() { return named("upgrade"); }
    public static DebugLog getUrlLog() { return named("url"); }
    public static DebugLog getUserLogger() { return named("user"); }
    public static DebugLog getUtil() { return named("util"); }
    public static DebugLog getVerbose() { return named("verbose"); }
    public static DebugLog getVersionLog() { return named("version"); }
    public static DebugLog getVibrateLog() { return named("vibrate"); }
    public static DebugLog getVideo() { return named("video"); }
    public static DebugLog getViewLog() { return named("view"); }
    public static DebugLog getVoiceLog() { return named("voice"); }
    public static DebugLog getWei() { return named("wei"); }
    public static DebugLog getWeixinLog() { return named("weixin"); }
    public static DebugLog getWidgetLogger() { return named("widget"); }
    public static DebugLog getWifi() { return named("wifi"); }
    public static DebugLog getWifiLog() { return named("wifi"); }
    public static DebugLog logger() { return named("logger"); }
    public static DebugLog requestLog() { return named("request"); }
    /**
     * This static verbose() takes no argument, so it is an overload of the instance method
     * verbose(Object) rather than a clash with it.
     */
    public static DebugLog verbose() { return named("verbose"); }

    /**
     * Short aliases: d and log go to debug, and e and fatal go to error.
     */
    public void d(Object str) { debug(str); }

    public void e(Object str) { error(str); }

    public void log(Object str) { debug(str); }

    public void fatal(Object str) { error(str); }

    /** Logs the calling method (the caller info alone). */
    public void trace() { debugCaller(); }

    /**
     * Same as trace().
     */
    public void printTrace() { debugCaller(); }

    public void logCurrentMethod() { debugCaller(); }

    /**
     * String.valueOf yields the exception's toString(), such as "java.io.IOException: closed", and
     * that becomes the message; logException and logError do the same.
     */
    public void exception(Throwable ex) { errorWithMessage(String.valueOf(ex), ex); }

    public void logException(Throwable ex) { errorWithMessage(String.valueOf(ex), ex); }

    public void logError(Throwable ex) { errorWithMessage(String.valueOf(ex), ex); }
}
