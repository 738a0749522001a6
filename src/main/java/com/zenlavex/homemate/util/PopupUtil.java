/*
 * Applies shared settings to a PopupWindow. Both init methods make it outside-touchable, touchable
 * and focusable, and they set a background only when one is given, so a null keeps the existing
 * background.
 */
package com.zenlavex.homemate.util;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

import com.zenlavex.anxinzhineng.R;

public class PopupUtil {

    public static void initPopup(PopupWindow popup, Drawable background) {
        if (background != null)
            popup.setBackgroundDrawable(background);// 设置popup背景
        popup.setOutsideTouchable(true);// 设置外部可触摸
        popup.setAnimationStyle(R.style.popup_anim);
        popup.setTouchable(true);// 设置可触摸
        popup.setFocusable(true);
    }


    /**
     * 给PopupWindow对象设置一些初始动画
     *
     * @param type   动画方式
     *               {@code  0} 从顶部划入
     *               {@code  1} 从中间缩放划出
     *               {@code  2} 从底部划入
     */
    public static void initPopupWithAnim(PopupWindow popup, Drawable background, int type) {
        if (background != null)
            popup.setBackgroundDrawable(background);// 设置popup背景
        popup.setOutsideTouchable(true);// 设置外部可触摸
        // Type 0 slides from the top, 1 scales and 2 slides from the bottom; any other value uses
        // the platform's default animation style.
        if (type == 0) {
            popup.setAnimationStyle(R.style.top_to_bottom_anim);
        } else if (type == 1) {
            popup.setAnimationStyle(R.style.popup_scale_anim);
        } else if (type == 2) {
            popup.setAnimationStyle(R.style.bottom_to_top_anim);
        } else {
            popup.setAnimationStyle(android.R.style.Animation);// 默认效果
        }
        popup.setTouchable(true);// 设置可触摸
        popup.setFocusable(true);
        // Only this variant disables clipping, so the popup can extend over the status and
        // navigation bars.
        popup.setClippingEnabled(false);// 设置PopupWindow覆盖全屏，即:覆盖StatusBar,NavigatorBar
    }


    /**
     * 隐藏当前显示的 popup_window
     */
    public static void dismissPopup(PopupWindow popup) {
        // Does nothing for a null popup or one that is not showing.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

}
