/*
 * Carries one device status message: its identifiers, text, read state, time, four generic integer
 * values, device and message types, two ordering numbers and a push flag. Each getter and setter
 * stores or returns one field unchanged. A lock user object can be attached for display, kept
 * apart from the persisted fields.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the statusRecord table (field names as the server JSON and the columns name them).
 */
public class StatusRecord extends BaseBo {
    /**
     * Marked transient, so default Java serialization leaves it out and a record rebuilt that way
     * reads null here; this class has a getter for it but no setter.
     */
    private transient DoorUserData doorUser;

    private String messageId;
    private String deviceId;
    private String userId;
    private String familyId;
    /**
     * The sequence and classifiedSequence ordering numbers are independent, and no setter keeps
     * them in step or unique.
     */
    private int sequence;
    private String text;
    /**
     * readType and isPush are ints rather than booleans, so any int is accepted and nothing here
     * checks the range.
     */
    private int readType;
    private int time;
    /**
     * value1 to value4 have no meaning of their own in this class; each is a plain int slot that
     * reads 0 until set, so a real 0 cannot be told apart from a missing value.
     */
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private int deviceType;
    private int type;
    private int classifiedSequence;
    private int isPush;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    public int getValue3() {
        return value3;
    }

    public void setValue3(int value3) {
        this.value3 = value3;
    }

    public int getValue4() {
        return value4;
    }

    public void setValue4(int value4) {
        this.value4 = value4;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClassifiedSequence() {
        return classifiedSequence;
    }

    public void setClassifiedSequence(int classifiedSequence) {
        this.classifiedSequence = classifiedSequence;
    }

    public int getIsPush() {
        return isPush;
    }

    public void setIsPush(int isPush) {
        this.isPush = isPush;
    }

    /**
     * The lock user of a lock record, when the caller looked it up (not stored).
     */
    public DoorUserData getDoorUser() {
        return doorUser;
    }
}
