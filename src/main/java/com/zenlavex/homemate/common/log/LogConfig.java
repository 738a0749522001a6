/*
 * Stores two release-build logging switches, console printing and saving to file, as booleans in
 * SharedPrefs; each getter reads the exact key its setter writes.
 */
package com.zenlavex.homemate.common.log;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * Description:控制日志配置
 */

public class LogConfig {

    /**
     * 设置在release版本是否控制台打印logcat
     */
    public static void setPrintLog(boolean isPrint) {
        SharedPrefs.saveBoolean("printLogAtRelease", isPrint);
    }

    /**
     * release版本是否控制台打印logcat
     */
    public static boolean isPrintLog() {
        return SharedPrefs.getBoolean("printLogAtRelease");
    }

    public static void setSaveLog(boolean isSave) {
        SharedPrefs.saveBoolean("saveLogAtRelease", isSave);
    }

    public static boolean isSaveLog(){
        return SharedPrefs.getBoolean("saveLogAtRelease");
    }
}
