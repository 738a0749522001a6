// Stand-in for FlycoDialog (not served): only what the app calls.
package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class CornerUtils {

    /**
     * A filled rectangle with all corners rounded by radius (px).
     */
    public static Drawable cornerDrawable(int bgColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(bgColor);
        return drawable;
    }

    /**
     * A button background: pressColor while pressed, normalColor otherwise. Only the bottom corners
     * are rounded: position 0 the left one, 1 the right one, -1 both.
     */
    public static StateListDrawable btnSelector(float radius, int normalColor, int pressColor, int position) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, bottomCorners(radius, pressColor, position));
        selector.addState(new int[]{}, bottomCorners(radius, normalColor, position));
        return selector;
    }

    private static Drawable bottomCorners(float radius, int color, int position) {
        float left = position == 0 || position == -1 ? radius : 0;
        float right = position == 1 || position == -1 ? radius : 0;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, right, right, left, left});
        drawable.setColor(color);
        return drawable;
    }
}
