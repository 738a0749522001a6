/*
 * Lists the categories the message screen can show, each with a label string resource, the numeric
 * index used in server queries and preference keys, and a selected flag that only MESSAGE_ALL
 * starts with set.
 */
package com.zenlavex.homemate.message;

import com.zenlavex.anxinzhineng.R;

/**
 * @Description 通信消息的类型
 */

public enum CommonMessageType {
    /**
     * Index -1 stands for all categories; the fragment treats any index above it as a single
     * category.
     */
    MESSAGE_ALL(R.string.message_type_all, -1, true),
    MESSAGE_ALARM(R.string.message_type_alarm, 1, false),
    MESSAGE_SYSTEM(R.string.message_type_system, 2, false),
    MESSAGE_LOW_POWER(R.string.message_type_low_power, 3, false),
    MESSAGE_DEVICE_STATE(R.string.message_type_device_state, 4, false),
    MESSAGE_TIMING_REMIND(R.string.message_type_timing_remind, 5, false);

    private int messageTypeNameResId;

    private int messageTypeIndex;

    private boolean isMessageTypeSelect;

    /**
     * The arguments are taken in the order label resource, index, selected flag.
     */
    CommonMessageType(int messageTypeNameResId, int messageTypeIndex, boolean isMessageTypeSelect) {
        this.messageTypeNameResId = messageTypeNameResId;
        this.messageTypeIndex = messageTypeIndex;
        this.isMessageTypeSelect = isMessageTypeSelect;
    }

    public int getMessageTypeNameResId() {
        return messageTypeNameResId;
    }

    /**
     * Setters change the shared enum constant itself, so a new value is seen by every user of that
     * constant for the rest of the process.
     */
    public void setMessageTypeNameResId(int messageTypeNameResId) {
        this.messageTypeNameResId = messageTypeNameResId;
    }

    public int getMessageTypeIndex() {
        return messageTypeIndex;
    }

    public void setMessageTypeIndex(int messageTypeIndex) {
        this.messageTypeIndex = messageTypeIndex;
    }

    public boolean isMessageTypeSelect() {
        return isMessageTypeSelect;
    }

    public void setMessageTypeSelect(boolean messageTypeSelect) {
        isMessageTypeSelect = messageTypeSelect;
    }

    /**
     * Maps a numeric index back to its constant; any index outside -1 and 1 to 5, such as 0,
     * returns null, so callers must check the result.
     */
    public static CommonMessageType valueOf(int index) {
        CommonMessageType type = null;
        switch (index) {
            case -1:
                type = MESSAGE_ALL;
                break;
            case 1:
                type = MESSAGE_ALARM;
                break;
            case 2:
                type = MESSAGE_SYSTEM;
                break;
            case 3:
                type = MESSAGE_LOW_POWER;
                break;
            case 4:
                type = MESSAGE_DEVICE_STATE;
                break;
            case 5:
                type = MESSAGE_TIMING_REMIND;
                break;
        }
        return type;
    }
}
