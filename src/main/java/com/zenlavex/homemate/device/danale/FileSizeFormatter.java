/*
 * Turns a byte count into an MB or GB string with two decimals.
 */
package com.zenlavex.homemate.device.danale;

import android.text.TextUtils;

import java.text.DecimalFormat;

/***
 * 文件大小格式化工具类
 * **/
public class FileSizeFormatter {

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0.00MB";
        } else if (size < 1024 * 1024 * 1024) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        // The #.00 pattern drops the leading zero, so 524288 bytes formats as .50 and becomes
        // 0.50MB here; 1073741824 bytes gives 1.00GB.
        if (!TextUtils.isEmpty(fileSizeString) && fileSizeString.startsWith(".")) {
            fileSizeString = "0" + fileSizeString;
        }
        return fileSizeString;
    }
}
