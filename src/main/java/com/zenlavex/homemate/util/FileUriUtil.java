package com.zenlavex.homemate.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.zenlavex.homemate.common.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Files the app shares with other apps (through its FileProvider), reads or checks.
 */
public class FileUriUtil {

    /**
     * Receives the bytes of a file read by readBytes, on the main thread.
     */
    public interface ReadCallback {
        void onRead(byte[] data);
    }

    /**
     * The root of the phone's shared storage, ending with a separator.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * A uri other apps may open: a content uri of the FileProvider from Android 7 on.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The MD5 of the file's content in lower-case hex; null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Reads the whole file in the background; callback gets its bytes. Nothing is called when the
     * file cannot be read.
     */
    public static void readBytes(final String path, final ReadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new FileInputStream(path);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    final byte[] data = out.toByteArray();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRead(data);
                        }
                    });
                } catch (IOException e) {
                    DebugLog.getCommAlt().error("Could not read " + path + ":" + e);
                } finally {
                    close(in);
                }
            }
        }).start();
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                DebugLog.getCommAlt().errorTrace(e);
            }
        }
    }
}
