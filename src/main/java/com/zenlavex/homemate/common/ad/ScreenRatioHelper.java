/*
 * Classifies the screen as type 101 or 102 for AdServiceHelper.getAdPicUrl, which maps 101 to
 * 720x1280 pictures and any other type to 1080x1920.
 */
package com.zenlavex.homemate.common.ad;

import android.app.Activity;

import com.zenlavex.homemate.util.PhoneInfo;

public class ScreenRatioHelper {

    /**
     * 根据宽高比来判断的
     *
     * @param activity
     * @return 相差最小者
     */
    public static int getScreenSizeType(Activity activity) {
        if (activity != null) {
            int[] result = PhoneInfo.getScreenSize(activity);
            // Height over width, e.g. a 1080 by 1920 screen gives about 1.7778.
            float screenRadio = result[1] * 1.00f / result[0];

            // Both differences use the same constant and ratio, so for any non-NaN ratio they are
            // equal and the width test decides: width 1080 gives 102, width 720 gives 101, and
            // width 900, 180 from each, gives 101 because a tie is not less.
            float diffLongRadio = Math.abs(1.7777778f - screenRadio);
            float diffNormalRadio = Math.abs(1.7777778f - screenRadio);
            if (diffLongRadio > diffNormalRadio) {
                return 102;
            } else if (diffLongRadio == diffNormalRadio) {
                // 宽高比相同时按屏幕宽度更接近720还是1080来区分
                float diffSmallWidth = Math.abs(720 - result[0]);
                if (Math.abs(1080 - result[0]) < diffSmallWidth) {
                    return 102;
                }
            }
        }
        // A null activity, or a width not closer to 1080 than to 720, yields 101.
        return 101;
    }
}
