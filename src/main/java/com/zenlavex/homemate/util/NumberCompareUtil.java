/*
 * Provides a three-way int comparison and equality checks for float and double that use a fixed
 * absolute tolerance.
 */
package com.zenlavex.homemate.util;

public class NumberCompareUtil {


    /**
     * 判断两个整数大小
     *
     * @param o1 数字1
     * @param o2 数字2
     * @return 相等返回0,。o1<o2返回-1。o1>o2返回1.
     */
    public static int compareInts(int o1, int o2) {
        return o1 < o2 ? -1 : o1 == o2 ? 0 : 1;
    }

    /**
     * 两个float类型是否相等
     */
    public static boolean floatsEqual(float num1, float num2) {
        // The tolerance is absolute. Around 1000f, neighbouring floats differ by about 6e-5, so
        // only identical values compare equal there.
        if (Math.abs(num1 - num2) < 0.0000001f) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 两个double类型是否相等
     */
    public static boolean doublesEqual(double num1, double num2) {
        // The double check uses the same float-literal tolerance, widened to double.
        if (Math.abs(num1 - num2) < 0.0000001f) {
            return true;
        } else {
            return false;
        }
    }

}
