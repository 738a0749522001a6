/*
 * Holds one entry of a voice conversation: its text, a status, a dialog mode, a channel name and
 * an optional VoiceDevicePresenter, with voiceType telling which kind of entry it is. The two
 * static factories build the common cases. One is a sent entry that carries only text. The other
 * is a received-text entry that carries text and a status. Fields a factory does not set keep
 * their defaults, 0 or null, until a setter is called.
 */
package com.zenlavex.homemate.voice;

public class VoiceContent {
    private int status;
    private int dialogType;                     //对话模式
    private String channelName;                 //频率值
    /**
     * Codes for voiceType: 0 is text the user sent, 1 is text returned to the user, and 2 is a
     * returned device entry. Neither factory here produces 2; only setVoiceType can set it.
     */
    public static final int sendType = 0;
    public static final int receivedTextType = 1;
    public static final int receivedDeviceType = 2;
    /**
     * An instance made with new and never given a type counts as a sent entry.
     */
    private int voiceType = sendType;
    private String voiceText;
    private VoiceDevicePresenter voiceDevicePresenter; // 语音设备控制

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

    public VoiceDevicePresenter getVoiceDevicePresenter() {
        return voiceDevicePresenter;
    }

    public void setVoiceDevicePresenter(VoiceDevicePresenter voiceDevicePresenter) {
        this.voiceDevicePresenter = voiceDevicePresenter;
    }

    /**
     * Builds a sent entry from text alone. status and dialogType stay 0, and channelName and
     * voiceDevicePresenter stay null.
     */
    public static VoiceContent getSendVoiceContent(String text) {
        VoiceContent voiceContent = new VoiceContent();
        voiceContent.setVoiceText(text);
        voiceContent.setVoiceType(sendType);
        return voiceContent;
    }

    /**
     * Builds a received-text entry with voiceType 1 and the given status, leaving the dialog and
     * device fields unset.
     */
    public static VoiceContent getReceivedVoiceContent(String voiceText, int status) {
        VoiceContent voiceContent = new VoiceContent();
        voiceContent.setVoiceText(voiceText);
        voiceContent.setStatus(status);
        voiceContent.setVoiceType(receivedTextType);
        return voiceContent;
    }

    @Override
    public String toString() {
        return "VoiceContent{" +
                "status=" + status +
                ", dialogType=" + dialogType +
                ", channelName=" + channelName +
                ", voiceType=" + voiceType +
                ", voiceText='" + voiceText + '\'' +
                ", voiceDevicePresenter=" + voiceDevicePresenter +
                '}';
    }
}
