/*
 * Reports a file's size in megabytes, rounded to two decimals, or 0 when the file is missing or
 * unreadable; RoomImageUtil uses it to choose a decode sample size.
 */
package com.zenlavex.homemate.roomfloor.util;

import com.zenlavex.homemate.common.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件大小工具
 */

public class FileSizeUtil {


    // 1、传绝对路径进来  2、拿到具体的文件   3、拿到文件的大小(MB)
    public static double getFileSizeMb(String filePath) {
        File file = new File(filePath);
        long fileLength = 0;
        try {
            // Any failure while opening or reading leaves fileLength at 0, so the method returns
            // 0.0 instead of throwing.
            fileLength = getFileLength(file);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
            DebugLog.getComm().error("获取文件大小失败!");
        }
        return formatSizeMb(fileLength);
    }


    // 转MB
    private static double formatSizeMb(long size) {
        double speed = size / (1024.0 * 1024.0);
        // Formats to two decimals with US symbols, so a dot is the separator when the text is
        // parsed back; for example 524288 bytes is 0.5 MB, which formats as .50 and parses to 0.5.
        String toMbs = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(speed);
        return Double.parseDouble(toMbs.replace(",", "."));
    }

    private static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                // For a freshly opened file stream, available() gives the bytes left to read,
                // which here is the whole file length.
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        return size;
    }


}
