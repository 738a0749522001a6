package com.zenlavex.homemate.model.user;

import java.io.Serializable;

/**
 * One terminal entry of a user. Gson fills it from the "data" array of the family terminal reply
 * by field name, so renaming a field stops that key from being read. A missing updateTimeSec stays
 * 0.
 */
public class TerminalInfo implements Serializable{
    /**
     * 手机识别码
     */
    private String identifier;
    /**
     * 手机名称
     */
    private String phoneName;
    /**
     * 修改时间
     */
    private String updateTime;
    /**
     * 修改时间秒
     */
    private long updateTimeSec;

    /**
     * Get 手机识别码<br>
     * 
     * @return identifier 手机识别码
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Set 手机识别码<br>
     * 
     * @param identifier 手机识别码
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Get 手机名称<br>
     * 
     * @return phoneName 手机名称
     */
    public String getPhoneName() {
        return phoneName;
    }

    /**
     * Set 手机名称<br>
     * 
     * @param phoneName 手机名称
     */
    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    /**
     * Get 修改时间秒<br>
     * 
     * @return updateTimeSec 修改时间秒
     */
    public long getUpdateTimeSec() {
        return updateTimeSec;
    }

    /**
     * Set 修改时间秒<br>
     * 
     * @param updateTimeSec 修改时间秒
     */
    public void setUpdateTimeSec(long updateTimeSec) {
        this.updateTimeSec = updateTimeSec;
    }

    /**
     * Get 修改时间<br>
     * 
     * @return updateTime 修改时间
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Set 修改时间<br>
     * 
     * @param updateTime 修改时间
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // updateTimeSec is printed in quotes like the string fields, although it is a long.
        return "TerminalInfo{" +
                "identifier='" + identifier + '\'' +
                ", phoneName='" + phoneName + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", updateTimeSec='" + updateTimeSec + '\'' +
                '}';
    }
}
