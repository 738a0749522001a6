/*
 * Resolves a per-install device ID by checking a static cache, then SharedPrefs, then a hidden
 * file on external storage, and finally generating a UUID from Build fields. Whatever ID is found
 * after the prefs step is written back to prefs, so later launches stop at the second step.
 */
package com.zenlavex.homemate.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.log.FileUtil;

import java.io.File;
import java.util.UUID;

/**
 * Description:唯一Id的获取、保存、读取
 */

public class DeviceIdManager {

    /**
     * 获取手机唯一唯一值
     */
    private static String cachedId;

    /**
     * 流程:
     * <ol>
     *     <li>取本地静态变量，有则返回，</li>
     *     <li>取配置文件的id，有则返回，</li>
     *     <li>读取SDCard中的.zenlavexId文件，有则存入sharedPrefs并返回，</li>
     *     <li>否则生成新的id，存入sharedPrefs和SDCard中返回。</li>
     * </ol>
     */
    public static String getDeviceId(Context context) {
        // Fastest path: the static field filled by an earlier call.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        // This local shadows the static field; only the class-qualified assignment below updates
        // the static, and the later branches set just the local.
        String cachedId = readStoredId(context);
        if (!TextUtils.isEmpty(cachedId)) {
            DeviceIdManager.cachedId = cachedId;
            return cachedId;
        }
        int sdcardReadPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        //有读取外存储器的权限，读取SDCard的.zenlavexId文件
        String dirPath = FileUtil.getSdCardPath() + File.separator + ".zenlavexId";
        String filePath = dirPath;
        if (sdcardReadPermission == PackageManager.PERMISSION_GRANTED) {
//            需要有文件读写权限
            cachedId = FileUtil.readFile(dirPath, ".zenlavexId");
        } else {
            DebugLog.getCommAlt().e("没有读取SDCard文件权限，获取不到.zenlavexId数据");
        }

        // A new ID is generated when read permission is missing, or when the file is absent or
        // empty. It is saved to the file only with write permission, but always goes to prefs
        // below.
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = generateUuid();
            int sdcardWritePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (sdcardWritePermission == PackageManager.PERMISSION_GRANTED) {
                FileUtil.writeFile(cachedId, filePath, ".zenlavexId");
            } else {
                DebugLog.getCommAlt().e("没有写SDCard文件权限，无法保存" + cachedId + "到文件");
            }
        }
        // Also runs when the ID came from the file, so the next call finds it in prefs without
        // touching storage.
        storeId(context, cachedId);


        return cachedId;
    }

    /**
     * 手机唯一Id，保存在sharedPrefs。
     */
    private static String readStoredId(Context context) {
        return SharedPrefs.getString(SharedPrefs.getCacheKey("phoneUniqueId"));
    }

    private static void storeId(Context context, String value) {
        SharedPrefs.saveString(SharedPrefs.getCacheKey("phoneUniqueId"), value);
    }

    /**
     * <code>UUID(Universally Unique Identifier)全局唯一标识符</code>
     */
    public static String generateUuid() {
        // Builds "35" followed by 13 digits, each the last digit of a Build field's length: a
        // BRAND of "google" (6 chars) adds 6, and a 12-char MODEL adds 2. The result is always 15
        // characters.
        String smsid = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);

        UUID deviceUuid = null;
        Object serial;
        try {
            // Reads the static SERIAL field by reflection, hence get(null). A null value throws on
            // toString and falls through to the time-based path.
            serial = Build.class.getField("SERIAL").get(null);
            String serialStr = serial.toString();
            if (!TextUtils.isEmpty(serialStr)){
                // Each UUID half is an int hash widened to long, so a negative hash fills the
                // upper 32 bits of that half with ones.
                deviceUuid = new UUID(smsid.hashCode(), serialStr.hashCode());
                return deviceUuid.toString();
            }
        } catch (Exception e) {
            DebugLog.getCommAlt().exception(e);
        }
        DebugLog.getCommAlt().d("获取不到手机serial，使用当前时间秒作为serial");
        // Whole seconds make this fallback differ between calls, which is why the result must be
        // persisted.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        deviceUuid = new UUID(smsid.hashCode(), timestamp.hashCode());
        return deviceUuid.toString();

    }

}
