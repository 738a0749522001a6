package com.zenlavex.homemate.ble.core;

/**
 * Frame headers of the lock's commands. A command asks for a reply (ackReq 1); an ack answers a
 * report (ackFlag 1). fcmd 0 marks a JSON body, 1 a raw one (cmd, serial, bytes).
 */
public class BleCommandCodes {
    private static final int JSON = 0;
    private static final int RAW = 1;

    private static BleFrameHeader request(int fcmd, int cmd) {
        return new BleFrameHeader(1, 0, fcmd, cmd);
    }

    /** 1: get the lock's key. */
    public static BleFrameHeader baseHeader() {
        return request(JSON, 1);
    }

    /** 2: handshake (user verify): is the key in use the lock's? */
    public static BleFrameHeader baseHeaderAlt() {
        return request(JSON, 2);
    }

    /** 3: set the lock's clock. */
    public static BleFrameHeader timestampHeader() {
        return request(JSON, 3);
    }

    /** 4: device info (addresses, model, versions). */
    public static BleFrameHeader thirdBaseHeader() {
        return request(JSON, 4);
    }

    /** 5: Zigbee network control (0 leave, 1 join, 2 stop). */
    public static BleFrameHeader joinHeader() {
        return request(JSON, 5);
    }

    /** 6: Zigbee network state of the lock. */
    public static BleFrameHeader fourthBaseHeader() {
        return request(JSON, 6);
    }

    /** 7: member info. */
    public static BleFrameHeader queryUserHeader() {
        return request(JSON, 7);
    }

    /** 8: add a member. */
    public static BleFrameHeader fifthBaseHeader() {
        return request(JSON, 8);
    }

    /** 9: delete a member. */
    public static BleFrameHeader queryUserAltHeader() {
        return request(JSON, 9);
    }

    /** 10: add a credential (password with its value, or start enrolling a fingerprint). */
    public static BleFrameHeader addIdentifierWithValueHeader() {
        return request(JSON, 10);
    }

    /** 11: delete a credential. */
    public static BleFrameHeader addIdentifierHeader() {
        return request(JSON, 11);
    }

    /** 12: stop enrolling a fingerprint. */
    public static BleFrameHeader queryUserThirdHeader() {
        return request(JSON, 12);
    }

    /** 13: users changed since a time. */
    public static BleFrameHeader userSyncHeader() {
        return request(JSON, 13);
    }

    /** Ack of the report command (the lock waits for no reply). */
    public static BleFrameHeader serialHeader(int command) {
        return new BleFrameHeader(0, 1, JSON, command);
    }

    /** 14: clear the lock's key. */
    public static BleFrameHeader sixthBaseHeader() {
        return request(JSON, 14);
    }

    /** 15: records after a time. */
    public static BleFrameHeader readRecordHeader() {
        return request(JSON, 15);
    }

    /** 16: start a firmware transfer. */
    public static BleFrameHeader otaStartHeader() {
        return request(JSON, 16);
    }

    /** 17: firmware data. */
    public static BleFrameHeader rawHeader() {
        return request(RAW, 17);
    }

    /** 18: drop the firmware received so far (ends an upgrade). */
    public static BleFrameHeader emptyPayloadHeader() {
        return request(RAW, 18);
    }

    /** 19: scan for Wi-Fi networks (found ones come as reports 162). */
    public static BleFrameHeader seventhBaseHeader() {
        return request(JSON, 19);
    }

    /** 20: give the hub a Wi-Fi network (result comes as report 163). */
    public static BleFrameHeader setSsidHeader() {
        return request(JSON, 20);
    }
}
