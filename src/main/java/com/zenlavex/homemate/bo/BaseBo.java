/*
 * Serves as the common serializable base of the data objects: a delete flag, the acting user's id
 * and name, and create and update times. Each time has two stores: a string holding milliseconds
 * or date-time text, and a seconds long. The time getters prefer the seconds value when it is
 * above zero, and otherwise convert the string through parseTimeMillis. The protected getHashCode
 * helpers fold one value at a time into a running hash with the multiply-by-31 step, so subclasses
 * can chain them.
 */
package com.zenlavex.homemate.bo;

import android.text.TextUtils;

import com.zenlavex.homemate.util.TimeUtil;

import java.io.Serializable;

/**
 * Base data object.<br>
 */

public class BaseBo implements Serializable {
    /**
     * Fixed stream version id for the base part; subclasses declare their own.
     */
    private static final long serialVersionUID = 2180482624780378556L;

    private int delFlag;

    /**
     * 创建时间{@link TimeUtil#formatDateTime(long)}
     * 毫秒数或日期时间字符串
     */
    private String createTime;

    /**
     * 修改时间{@link TimeUtil#formatDateTime(long)}
     * 毫秒数或日期时间字符串
     */
    private String updateTime;

    /**
     * 创建时间{@link TimeUtil#formatDateTime(long)}
     * 类型：long,单位：秒
     */
    private long createTimeSec;

    /**
     * 修改时间{@link TimeUtil#formatDateTime(long)}
     * 类型：long,单位：秒
     */
    private long updateTimeSec;

    /**
     * 操作用户
     */
    private String uid;

    /**
     * 操作用户的用户名。
     */
    private String userName;

    public BaseBo() {
    }

    /**
     * The time fields stay unset, so getCreateTime and getUpdateTime return 0 until a time is
     * given.
     */
    public BaseBo(String uid, String userName, int delFlag) {
        this.uid = uid;
        this.userName = userName;
        this.delFlag = delFlag;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public long getUpdateTime() {
        // Seconds win when positive: updateTimeSec 1700 gives 1700000 ms, whatever updateTime
        // holds. With 0 or less, the string is parsed instead.
        return updateTimeSec > 0 ? updateTimeSec * 1000L : parseTimeMillis(updateTime);
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 修改时间。
     *
     * @param updateTime 格式毫秒。
     */
    public void setUpdateTime(long updateTime) {
        // Stored as decimal text, so getUpdateTime later reads it back through Long.parseLong,
        // unless updateTimeSec is positive.
        this.updateTime = String.valueOf(updateTime);
    }

    /**
     * Returns the raw stored string, not the millisecond value, and may be null.
     */
    public String getUpdateTimeString() {
        return updateTime;
    }

    public long getCreateTime() {
        return createTimeSec > 0 ? createTimeSec * 1000L : parseTimeMillis(createTime);
    }

    /**
     * Null or empty counts as 0. Text holding ':' or '-' goes to TimeUtil.parseDateTime as a
     * date-time. Anything else must be plain digits for Long.parseLong, which throws
     * NumberFormatException otherwise.
     */
    private long parseTimeMillis(String time) {
        // Replacing empty with "0" makes Long.parseLong below return 0 instead of throwing.
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        // Example: "-5" contains '-' and so goes to TimeUtil.parseDateTime, not to Long.parseLong
        // as a negative number.
        return !TextUtils.isEmpty(time) && (time.contains(":") || time.contains("-")) ? TimeUtil.parseDateTime(time) : Long.parseLong(time);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 创建时间。
     *
     * @param createTime 格式毫秒。
     */
    public void setCreateTime(long createTime) {
        this.createTime = String.valueOf(createTime);
    }

    public String getCreateTimeString() {
        return createTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "BaseBo{" +
                "delFlag=" + delFlag +
                ", createTime=" + getCreateTime() + "(" + TimeUtil.formatDateTime(getCreateTime()) + ")" +
                ", updateTime=" + getUpdateTime() + "(" + TimeUtil.formatDateTime(getUpdateTime()) + ")" +
                ", uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }

    protected int getHashCode(int hash, int value) {
        return this.scaleForHash(hash) + value;
    }

    protected int getHashCode(int hash, long value) {
        return this.scaleForHash(hash) + this.hashLong(value);
    }

    protected int getHashCode(int hash, String value) {
        // A null string leaves hash unchanged rather than scaling it, so it differs from an empty
        // string: for hash 2, null gives 2 while "" gives 62.
        return value != null ? this.scaleForHash(hash) + value.hashCode() : hash;
    }

    private int hashLong(long value) {
        // XORs the high 32 bits into the low 32 before the cast, as Long.hashCode does; for
        // example, 1L << 32 gives 1 instead of 0.
        return (int) (value ^ value >>> 32);
    }

    private int scaleForHash(int hash) {
        return hash * 31;
    }
}
