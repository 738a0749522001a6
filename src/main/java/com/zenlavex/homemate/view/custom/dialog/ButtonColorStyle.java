package com.zenlavex.homemate.view.custom.dialog;

/**
 * Colour of a dialog button's text (see AppSettingUtil.getButtonTextColorByStyle).
 */
public enum ButtonColorStyle {
    COLOR_BLACK,
    COLOR_GREEN,
    COLOR_RED,
    COLOR_DEFAULT
}
