/*
 * Carries one item of a voice session, its text and optionally a Device, tagged with voiceType so
 * a consumer can tell sent text, returned text and the two kinds of device item apart. The one
 * constructor fixes the type, text and device. status, dialogType and channelName are filled in
 * later through setters and stay 0 or null until then.
 */
package com.zenlavex.homemate.voice;

import com.zenlavex.homemate.bo.Device;

/**
 * VoiceData(语音相关数据)
 */
public class VoiceData {
    private int status;                         //进度状态
    private int dialogType;                     //对话模式
    private String channelName;                 //频率值
    /**
     * voiceType codes run from 0 to 3. VoiceDevicePresenter.onClick reads the item type from a
     * view tag and treats 1, 2 and 3 alike, opening the device's control screen.
     */
    public static final int sendType = 0;       //发送
    public static final int receivedTextType = 1; // 返回文本
    public static final int normalDeviceType = 2; // 普通设备
    public static final int otherDeviceType = 3; // 其它设备
    /**
     * The only constructor overwrites this initial value, so an instance's type always comes from
     * its type argument.
     */
    private int voiceType = sendType;
    private String voiceText;                   //语言聊天内容
    private Device device; // 语音设备控制

    /**
     * device may be null for pure text items; the add-channel click reads both device and
     * channelName from the item.
     */
    public VoiceData(int type, String voiceText, Device device) {
        this.voiceType = type;
        this.voiceText = voiceText;
        this.device = device;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public String toString() {
        return "VoiceData{" +
                "status=" + status +
                ", dialogType=" + dialogType +
                ", channelName=" + channelName +
                ", voiceType=" + voiceType +
                ", voiceText='" + voiceText + '\'' +
                ", device=" + device +
                '}';
    }
}
