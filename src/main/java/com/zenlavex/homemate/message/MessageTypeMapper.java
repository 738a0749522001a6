package com.zenlavex.homemate.message;

/**
 * Message type tabs (CommonMessageType index: -1 all, 1 alarm, 2 system, 3 low battery, 4 device
 * state, 5 timing reminder) and the info types of the messages they show, which use the same
 * numbers.
 */
public class MessageTypeMapper {

    /**
     * The tab of a message's info type, -1 (all) for an info type without a tab.
     */
    public static int toMessageTypeIndex(int infoType) {
        return CommonMessageType.valueOf(infoType) != null ? infoType : -1;
    }

    /**
     * The info types a tab shows; null for all.
     */
    public static int[] toInfoTypes(int typeIndex) {
        return typeIndex == -1 ? null : new int[]{typeIndex};
    }
}
