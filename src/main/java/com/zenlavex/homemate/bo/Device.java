/*
 * Models one device record as a serializable bean: ids and addresses, a name, endpoint and type
 * numbers, room and zone links, vendor, model and version. sequence, roomName, floorName, floorId,
 * commonFlag and saveReminderFlag are transient, so Java serialization drops them and they read
 * back as null or 0. equals compares a chosen set of string and int fields and treats null strings
 * as empty. hashCode uses only int fields that equals also checks, which keeps the two consistent.
 * toString builds its own text from BaseBo getters instead of appending BaseBo's toString.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;

public class Device extends BaseBo {
    /**
     * Fixed stream version id; changing it makes previously serialized Device data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3527617126903061461L;

    private String deviceId;
    private String extAddr;
    private String deviceName;
    private int endpoint;
    private int profileID;
    private int appDeviceId;
    private int subDeviceType;
    private int deviceType;
    private int zoneId;
    private String roomId;
    private String irDeviceId;
    private String company;
    /**
     * Starts as an empty string, so a device never given a model compares and prints like one set
     * to "".
     */
    private String model = "";
    private String blueExtAddr = "";
    private int isPreset;
    /**
     * Transient, so a deserialized Device has sequence 0; it is also left out of equals and
     * hashCode.
     */
    private transient int sequence;
    private String version; // 版本号

    /**
     * Transient, like floorName and floorId below: after Java deserialization it is null until set
     * again.
     */
    private transient String roomName;

    private transient String floorName;

    private transient String floorId;

    /**
     * Transient, so it reads back as 0 after Java deserialization, yet it takes part in both
     * equals and hashCode, as does saveReminderFlag.
     */
    private transient int commonFlag; // 通用设备标识

    private transient int saveReminderFlag; // 存储提醒标识

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    public int getProfileID() {
        return profileID;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getAppDeviceId() {
        return appDeviceId;
    }

    public void setAppDeviceId(int appDeviceId) {
        this.appDeviceId = appDeviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getIrDeviceId() {
        return irDeviceId;
    }

    public void setIrDeviceId(String irDeviceId) {
        this.irDeviceId = irDeviceId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getCommonFlag() {
        return commonFlag;
    }

    public void setCommonFlag(int commonFlag) {
        this.commonFlag = commonFlag;
    }

    /**
     * The accessor names spell Falg as they stand; they read and write saveReminderFlag, and
     * equals calls this getter on the other device.
     */
    public int getSaveReminderFalg() {
        return saveReminderFlag;
    }

    public void setSaveReminderFalg(int saveReminderFlag) {
        this.saveReminderFlag = saveReminderFlag;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSubDeviceType() {
        return subDeviceType;
    }

    public void setSubDeviceType(int subDeviceType) {
        this.subDeviceType = subDeviceType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBlueExtAddr() {
        return blueExtAddr;
    }

    public void setBlueExtAddr(String blueExtAddr) {
        this.blueExtAddr = blueExtAddr;
    }

    public int getIsPreset() {
        return isPreset;
    }

    public void setIsPreset(int isPreset) {
        this.isPreset = isPreset;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    @Override
    public String toString() {
        // Unlike the other objects here, it does not append super.toString. It reads uid, delFlag,
        // userName and both times through BaseBo getters, and the text ends with a trailing space.
        return "Device{" +
                "uid=" + super.getUid() +
                ", deviceName=" + deviceName +
                ", deviceId=" + deviceId +
                ", appDeviceId=" + appDeviceId +

                ", deviceType=" + deviceType +
                ", subDeviceType=" + subDeviceType +
                ", roomId=" + roomId +
                ", company='" + company + '\'' +
                ", delFlag=" + super.getDelFlag() +
                ", extAddr='" + extAddr + '\'' +
                ", blueExtAddr='" + blueExtAddr + '\'' +
                ", isPreset='" + isPreset + '\'' +
                ", endpoint=" + endpoint +
                ", irDeviceId=" + irDeviceId +
                ", sequence=" + sequence +
                ", version=" + version +
                ", model='" + model + '\'' +
                ", createTime=" + super.getCreateTime() + "(" + TimeUtil.formatDateTime(super.getCreateTime()) + ")" +
                ", updateTime=" + super.getUpdateTime() + "(" + TimeUtil.formatDateTime(super.getUpdateTime()) + ")" +
                ", userName=" + super.getUserName() +
                '}' + " ";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Device) {
            // Any argument that is not a Device, including null, gives false.
            Device other = (Device) o;
            // A null field on either side is compared as ""; neither object is changed. extAddr
            // is not normalized.

            if (StringUtil.isEqual(emptyIfNull(deviceId), emptyIfNull(other.getDeviceId())) &&
                    StringUtil.isEqual(extAddr, other.getExtAddr()) &&
                    StringUtil.isEqual(emptyIfNull(deviceName), emptyIfNull(other.getDeviceName())) &&
                    StringUtil.isEqual(emptyIfNull(roomId), emptyIfNull(other.getRoomId())) &&
                    StringUtil.isEqual(emptyIfNull(irDeviceId), emptyIfNull(other.getIrDeviceId())) &&
                    StringUtil.isEqual(emptyIfNull(company), emptyIfNull(other.getCompany())) &&
                    StringUtil.isEqual(emptyIfNull(model), emptyIfNull(other.getModel())) &&
                    endpoint == other.getEndpoint() &&
                    profileID == other.getProfileID() &&
                    appDeviceId == other.getAppDeviceId() &&
                    deviceType == other.getDeviceType() &&
                    zoneId == other.getZoneId() &&
                    commonFlag == other.getCommonFlag() &&
                    saveReminderFlag == other.getSaveReminderFalg()) {
                // Example: two devices that differ only in sequence, version, blueExtAddr,
                // isPreset, subDeviceType, the room or floor names, or any BaseBo field are still
                // equal, because none of those fields is compared.
                return true;
            }
        }
        return false;
    }

    /**
     * Lets equals match a null on one side with an empty string on the other; a deviceName of null
     * and one of "" compare equal.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Uses only the int fields that equals compares, so equal devices share a hash code.
     */
    @Override
    public int hashCode() {
        // With every int field 0 the result is 0; endpoint 1 with the rest 0 gives 31^6 =
        // 887503681. Larger values overflow and wrap silently, which is fine for a hash.
        int result = endpoint;
        result = 31 * result + profileID;
        result = 31 * result + appDeviceId;
        result = 31 * result + deviceType;
        result = 31 * result + zoneId;
        result = 31 * result + commonFlag;
        result = 31 * result + saveReminderFlag;
        return result;
    }
}
