/*
 * Holds one channel row as plain fields, each with a getter and setter that pass values through
 * unchanged.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the channel table (field names as the server JSON and the columns name them).
 */
public class Channel extends BaseBo {

    private String channelId;
    /**
     * type defaults to 0 when the source omits it. The set of allowed values is not defined in
     * this class.
     */
    private int type;
    private String province;
    private String city;
    private String channelName;
    /**
     * sequence is stored as set. This class neither sorts by it nor checks for duplicates between
     * rows.
     */
    private int sequence;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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
