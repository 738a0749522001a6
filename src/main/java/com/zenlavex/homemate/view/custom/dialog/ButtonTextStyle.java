/*
 * Button presets that CustomizeDialog turns into a label and a text color.
 */
package com.zenlavex.homemate.view.custom.dialog;

/**
 * 自定义按钮文本的式样enum
 */
public enum ButtonTextStyle {
    CANCEL_BTN,
    CONFIRM_BTN,
    KNOW_BTN,
    EXIT_BTN,
    DELETE_BTN,
    GO_SET_BTN,
    MODIFY, LOGIN_AGIN, ADD, IGNORE, YES, OK
}
