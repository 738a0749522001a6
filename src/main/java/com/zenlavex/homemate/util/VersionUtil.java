/*
 * Compares dotted version strings and applies the result to device checks. The isAtLeast helpers
 * lowercase their input, strip v and pass it with a fixed threshold to isVersionAtLeast. That
 * method rejects a leading v, drops an underscore suffix and compares the parts numerically.
 * isDeviceUpgradable and isDeviceAtLeast350100 read a device's version from DeviceCapabilities
 * before comparing, while isVersionGreater is a separate strict comparison that strips its own
 * leading v.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;

public class VersionUtil {

    /**
     * 是否1.1.7及以上
     *
     * @param version 格式
     *                {@code }
     *                1.1.7;
     *                1.1.7.123;
     *                v1.1.7;
     *                v1.1.7.123;
     *                }
     */
    public static boolean isAtLeast117(String version) {
        if (StringUtil.isBlank(version)) {
            return false;
        }
        String ver = version.toLowerCase();
        if (ver.startsWith("v")) {
            // replace removes every v in the string, not just the prefix; the prefix has to go
            // because isVersionAtLeast returns false for anything starting with v.
            ver = ver.replace("v", "");
        }
        String jd = "1.1.7";
        return isVersionAtLeast(ver, jd);
    }

    /**
     * 是否3.2.0.0及以上版本
     *
     * @param version 格式
     *                {@code }
     *                3.2.0;
     *                3.2.0.315;
     *                v3.2.0;
     *                v3.2.0.315;
     *                }
     */
    public static boolean isAtLeast320(String version) {
        if (StringUtil.isBlank(version)) {
            return false;
        }
        String ver = version.toLowerCase();
        if (ver.startsWith("v")) {
            ver = ver.replace("v", "");
        }
        // The threshold has four parts, so 3.2.0 passes: its missing fourth part is compared
        // against 0.
        String jd = "3.2.0.0";
        return isVersionAtLeast(ver, jd);
    }

    /**
     * 是否3.3.0.0及以上版本
     *
     * @param version 格式
     *                {@code }
     *                3.3.0;
     *                3.3.0.631;
     *                v3.3.0;
     *                v3.3.0.631;
     *                }
     */
    public static boolean isAtLeast330(String version) {
        if (StringUtil.isBlank(version)) {
            return false;
        }
        String ver = version.toLowerCase();
        if (ver.startsWith("v")) {
            ver = ver.replace("v", "");
        }
        String jd = "3.3.0.0";
        return isVersionAtLeast(ver, jd);
    }

    /**
     * 是否1.6.2.299及以上版本
     *
     * @param version 格式
     *                {@code }
     *                1.6.2.299;
     *                1.6.2.431;
     *                v1.6.2.299;
     *                v1.6.2.431;
     *                }
     */
    public static boolean isAtLeast162299(String version) {
        if (StringUtil.isBlank(version)) {
            return false;
        }
        String ver = version.toLowerCase();
        if (ver.startsWith("v")) {
            ver = ver.replace("v", "");
        }
        String jd = "1.6.2.299";
        return isVersionAtLeast(ver, jd);
    }

    /**
     * 是否3.5.0.100及以上版本
     *
     * @param version 格式
     *                {@code }
     *                3.5.0;
     *                3.5.0.100;
     *                v3.5.0;
     *                v3.5.0.100;
     *                }
     */
    public static boolean isAtLeast350100(String version) {
        if (StringUtil.isBlank(version)) {
            return false;
        }
        String ver = version.toLowerCase();
        if (ver.startsWith("v")) {
            ver = ver.replace("v", "");
        }
        // Here 3.5.0 fails, because the threshold's fourth part, 100, is not zero.
        String jd = "3.5.0.100";
        return isVersionAtLeast(ver, jd);
    }

    /**
     * 是否高于指定版本（包含相等）
     *
     * @param version        获取到的当前版本
     * @param versionToMatch 指定当前版本等级
     * @return 如果大于等于指定版本，返回true，否则返回false
     */
    public static boolean isVersionAtLeast(String version, String versionToMatch) {
        // Empty input, or a version starting with lowercase v, falls through to false.
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(versionToMatch)) {
            if (!version.startsWith("v")) {
                if (version.contains("_")) {
                    //如果带_ 需要截取 例如2.2.8.126_6F63452A
                    version = version.split("_")[0];
                    DebugLog.getDeviceLog().info("截取带_的版本号为:" + version);
                }

                // Parts are compared left to right as integers through NumberUtil.toIntegerOrZero,
                // and the first unequal pair decides the result.
                String[] a = version.split("\\.");
                String[] b = versionToMatch.split("\\.");
                int aLength = a.length;
                int bLength = b.length;
                int i;
                if (aLength >= bLength) {
                    for (i = 0; i < bLength; ++i) {
                        int one = NumberUtil.toIntegerOrZero(a[i]);
                        int two = NumberUtil.toIntegerOrZero(b[i]);
                        if (one > two) {
                            return true;
                        }
                        if (one < two) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    for (i = 0; i < aLength; ++i) {
                        int one = NumberUtil.toIntegerOrZero(a[i]);
                        int two = NumberUtil.toIntegerOrZero(b[i]);
                        if (one > two) {
                            return true;
                        }
                        if (one < two) {
                            return false;
                        }
                    }
                    for (i = aLength; i < bLength; ++i) {
                        if (NumberUtil.toIntegerOrZero(b[i]) != 0) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否需要弹框提示升级
     */
    public static boolean isDeviceUpgradable(Context context, String uid) {
        // Starts true, so a device that matches none of the checks below but passes the final
        // model test is still offered an upgrade.
        boolean result = true;
        DeviceCapabilities deviceCapabilities = DeviceCapabilities.getInstance();
        String model = deviceCapabilities.queryModel(uid);
        String hostVersion = deviceCapabilities.fetchModel(uid);
        // Both DeviceCapabilities matches require the version from fetchModel to be at least
        // 2.4.0.310.
        if (deviceCapabilities.isWifiFlagMatch(uid, model)) {
            result = VersionUtil.isVersionAtLeast(hostVersion, "2.4.0.310");
        } else if (deviceCapabilities.logWifiFlag(uid, model)) {
            //版本号大于等于2.4.0.310，才弹框提示升级
            result = VersionUtil.isVersionAtLeast(hostVersion, "2.4.0.310");
        } else {
            // Otherwise the prompt is suppressed only when the model fails isMixpadHostPrefix and
            // the uid-model check also fails.
            if (!DeviceCapabilities.isMixpadHostPrefix(model) && !DeviceCapabilities.getInstance().isWifiFlagUidModel(uid, model)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断当前版本是否大于某个版本
     *
     * @param version 获取到的版本号
     * @param curVer  某个版本号
     * @return 是大于curVer
     */
    public static boolean isVersionGreater(String version, String curVer) {
        //去掉vV
        int curVerLength = version.length();
        // Because && binds tighter than ||, a lowercase v is always stripped, while an uppercase V
        // is stripped only when the string is longer than 2 characters.
        if (version.startsWith("v") || version.startsWith("V") && curVerLength > 2) {
            version = version.substring(1, curVerLength);
        }
        curVerLength = curVer.length();
        if (curVer.startsWith("v") || curVer.startsWith("V") && curVerLength > 2) {
            curVer = curVer.substring(1, curVerLength);
        }
        String[] a = version.split("\\.");
        String[] b = curVer.split("\\.");
        int aLength = a.length;
        int bLength = b.length;
        int i;
        // The test is strictly greater: equal parts return false, and only the parts both strings
        // share are compared, so 1.3 against 1.2.5 is true and 1.2 against 1.2.5 is false.
        if (aLength >= bLength) {
            for (i = 0; i < bLength; ++i) {
                int one = NumberUtil.toIntegerOrZero(a[i]);
                int two = NumberUtil.toIntegerOrZero(b[i]);
                if (one > two) {
                    return true;
                }
                if (one < two) {
                    return false;
                }
            }
            return false;
        } else {
            for (i = 0; i < aLength; ++i) {
                int one = NumberUtil.toIntegerOrZero(a[i]);
                int two = NumberUtil.toIntegerOrZero(b[i]);
                if (one > two) {
                    return true;
                }
                if (one < two) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * 是否为3.5.0.100以上的设备
     */
    public static boolean isDeviceAtLeast350100(String uid) {
        // A version from fetchModel that is empty or starts with lowercase v yields false.
        String version = DeviceCapabilities.getInstance().fetchModel(uid);
        return VersionUtil.isVersionAtLeast(version, "3.5.0.100");
    }

}
