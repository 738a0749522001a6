/*
 * Holds one channel-collection row that pairs a deviceId with a channelId. Every field has a
 * getter and setter that store values unchanged.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the channelCollection table (field names as the server JSON and the columns name them).
 */
public class ChannelCollection extends BaseBo {

    private String channelCollectionId;
    private String deviceId;
    /**
     * This id is an int, unlike the String id fields, so it defaults to 0 when the source leaves
     * it out.
     */
    private int channelId;
    /**
     * An int flag kept exactly as set. It is 0 by default and is not limited to 0 or 1.
     */
    private int isHd;
    private String countryId;

    public String getChannelCollectionId() {
        return channelCollectionId;
    }

    public void setChannelCollectionId(String channelCollectionId) {
        this.channelCollectionId = channelCollectionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getIsHd() {
        return isHd;
    }

    public void setIsHd(int isHd) {
        this.isHd = isHd;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
