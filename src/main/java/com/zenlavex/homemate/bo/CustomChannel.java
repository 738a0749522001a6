/*
 * Holds one custom channel entry as a plain mutable bean: each field has a getter and a setter
 * that store and return the value with no checks or conversion. The three id fields and the name
 * start null, while channel and sequence start at 0 until set.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the customChannel table (field names as the server JSON and the columns name them).
 */
public class CustomChannel extends BaseBo {

    private String customChannelId;
    private String stbChannelId;
    private String deviceId;
    /**
     * An int, so an unset channel reads 0, the same as a channel explicitly set to 0.
     */
    private int channel;
    private String channelName;
    private int sequence;

    public String getCustomChannelId() {
        return customChannelId;
    }

    public void setCustomChannelId(String customChannelId) {
        this.customChannelId = customChannelId;
    }

    public String getStbChannelId() {
        return stbChannelId;
    }

    public void setStbChannelId(String stbChannelId) {
        this.stbChannelId = stbChannelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
