/*
 * Builds the app's themed drawables: icons, check boxes, state lists and rounded buttons, each
 * tinted with one colour. The colour comes from the stored topic colour of AppSettingUtil, or from
 * a "#RRGGBB" or "RRGGBB" string a caller passes. An empty string falls back to the topic colour,
 * and an unparsable string falls back to a fixed default. Every public getter loads a fresh
 * mutated copy of its resource before tinting, so a colour filter never reaches other users of the
 * same resource. One shared instance, created lazily, serves all callers.
 */
package com.zenlavex.homemate.skin.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.util.AppSettingUtil;

/**
 * The app's skin: icons and buttons take the theme colour of the AppSetting (topic colour), or a
 * colour given as "#RRGGBB" (an empty colour means the theme colour).
 */
public class ThemeManager {
    /**
     * Fallback used when the topic colour is missing or a colour string cannot be parsed.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#F18F00");
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThemeManager instance;

    public static ThemeManager getInstance() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public int getThemeColor() {
        // Read anew on every call, so a changed topic colour shows up in drawables built
        // afterwards but not in ones already handed out.
        return parseColor(AppSettingUtil.getTopicColor());
    }

    private int parseColor(String color) {
        // An empty or null string means "use the theme colour": parseColor(null) goes through
        // getThemeColorOrDefault, which returns DEFAULT_COLOR if the topic is empty too.
        if (TextUtils.isEmpty(color)) {
            return getThemeColorOrDefault();
        }
        try {
            // Accepts the colour with or without its leading '#': "F18F00" becomes "#F18F00"
            // before Color.parseColor.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            // A malformed string such as "#12" or "zz" gives the default colour rather than
            // throwing.
            return DEFAULT_COLOR;
        }
    }

    private int getThemeColorOrDefault() {
        String topic = AppSettingUtil.getTopicColor();
        // The empty check here stops parseColor and this method from calling each other when no
        // topic colour is stored; a non-empty topic goes back through parseColor for the '#'
        // handling.
        return TextUtils.isEmpty(topic) ? DEFAULT_COLOR : parseColor(topic);
    }

    // ------------------------------------------------------------------ tinting

    /**
     * Tints drawable (in place) with the theme colour.
     */
    public Drawable tint(Drawable drawable) {
        return tint(getThemeColor(), drawable);
    }

    public Drawable tint(String color, Drawable drawable) {
        return tint(parseColor(color), drawable);
    }

    /**
     * Shared by the public overloads once the colour is resolved to an int; a null drawable gives
     * null.
     */
    private Drawable tint(int color, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the filter does not tint every drawable
        // loaded from the same resource.
        Drawable mutated = drawable.mutate();
        // SRC_IN keeps the drawable's shape and alpha and replaces its visible pixels with the
        // colour.
        mutated.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return mutated;
    }

    private Drawable load(Context context, int resId) {
        // Each call returns a separate mutated copy, so callers can tint the result differently
        // without affecting each other.
        return ContextCompat.getDrawable(context, resId).mutate();
    }

    /**
     * The resource resId in the theme colour.
     */
    public Drawable getDrawable(Context context, int resId) {
        return tint(load(context, resId));
    }

    /**
     * The resource resId in the colour resource colorResId.
     */
    public Drawable getDrawable(Context context, int colorResId, int resId) {
        return tint(ContextCompat.getColor(context, colorResId), load(context, resId));
    }

    /**
     * resId in normalColor, in pressedColor when pressed and in disabledColor when disabled.
     */
    public Drawable getDrawable(String normalColor, String pressedColor, String disabledColor, int resId) {
        // Uses the application context because this overload takes none.
        Context context = ViHomeProApp.getGlobalContext();
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. The disabled entry is
        // listed first so a disabled view never shows the pressed colour, and the empty set comes
        // last as the catch-all.
        states.addState(new int[]{-android.R.attr.state_enabled}, tint(disabledColor, load(context, resId)));
        states.addState(new int[]{android.R.attr.state_pressed}, tint(pressedColor, load(context, resId)));
        states.addState(new int[]{}, tint(normalColor, load(context, resId)));
        return states;
    }

    /**
     * resId in color, tinted only when tinted is set.
     */
    public Drawable getTintedDrawable(Context context, String color, int resId, boolean tinted) {
        Drawable drawable = load(context, resId);
        return tinted ? tint(color, drawable) : drawable;
    }

    public Drawable getTintedDrawable(Context context, int color, int resId) {
        return tint(color, load(context, resId));
    }

    public void setTintedIcon(Context context, ImageView imageView, int resId) {
        imageView.setImageDrawable(getDrawable(context, resId));
    }

    public void setTintedIcon(Context context, ImageView imageView, int resId, String color) {
        imageView.setImageDrawable(tint(color, load(context, resId)));
    }

    /**
     * pressed shown while pressed or selected, normal otherwise.
     */
    public StateListDrawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        // Tints a new copy of pressed's constant state, so the pressed drawable the caller passed
        // in keeps its own colours; pressed must have a constant state.
        Drawable tinted = tint(pressed.getConstantState().newDrawable().mutate());
        // The same tinted copy serves both the pressed and the selected state.
        states.addState(new int[]{android.R.attr.state_pressed}, tinted);
        states.addState(new int[]{android.R.attr.state_selected}, tinted);
        states.addState(new int[]{}, normal);
        return states;
    }

    // ------------------------------------------------------------------ themed icons and buttons

    public Drawable getCheckIcon(Context context) {
        return getDrawable(context, R.drawable.icon_choice);
    }

    public Drawable getSelectedDrawable(Context context) {
        return getDrawable(context, R.drawable.bg_selected_room);
    }

    /**
     * A check box button: the theme-coloured check when checked.
     */
    public Drawable getCheckBoxDrawable(Context context) {
        StateListDrawable states = new StateListDrawable();
        // Only the checked image is tinted; the unchecked one keeps its resource colours.
        states.addState(new int[]{android.R.attr.state_checked}, getDrawable(context, R.drawable.checkitemcheck));
        states.addState(new int[]{}, load(context, R.drawable.checkitemuncheck));
        return states;
    }

    public Drawable getSuccessIcon(Context context) {
        return getDrawable(context, R.drawable.icon_success);
    }

    public Drawable getTipDrawable(Context context) {
        return getDrawable(context, R.drawable.tip_icon);
    }

    /**
     * A rounded button in the theme colour, darker while pressed, grey when disabled.
     */
    public Drawable getButtonBackground(Context context) {
        // Four dp in pixels: on a density-2 screen the corners get an 8 px radius.
        float radius = 4 * context.getResources().getDisplayMetrics().density;
        int color = getThemeColor();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowers the HSV value (brightness) by a fifth for the pressed state, e.g. a value of 1.0
        // becomes 0.8, while hue and saturation stay the same.
        hsv[2] *= 0.8f;
        StateListDrawable states = new StateListDrawable();
        // As in the other state lists, disabled is matched before pressed, and the plain theme
        // colour is the fallback.
        states.addState(new int[]{-android.R.attr.state_enabled}, roundRect(Color.LTGRAY, radius));
        states.addState(new int[]{android.R.attr.state_pressed}, roundRect(Color.HSVToColor(hsv), radius));
        states.addState(new int[]{}, roundRect(color, radius));
        return states;
    }

    private GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public int getButtonTextColor(Context context) {
        // Always white, whatever the theme colour; the context is not read.
        return Color.WHITE;
    }
}
