/*
 * Holds one device action (device, command, four integer values, key, delay, theme and
 * notification members) as read and written by Gson and Java serialization, plus static helpers to
 * copy and compare actions. setData copies an edited action into an existing one, and getAction
 * builds a fresh copy for the device-status screen. The equality helpers differ in strictness:
 * isActionEqual includes uid, isActionEqualExceptUid drops uid but adds frequency, pulse and name,
 * and isActionEqualExceptUidAndTime checks only device, command and the four values.
 * isActionAuthListEqual and isPlusDataSame are shared by these comparisons.
 */
package com.zenlavex.homemate.bo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 动作表
 */
public class Action extends BaseBo implements Serializable {
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 动作操作命令
     */
    @SerializedName(value = "order", alternate = {"command"})
    private String command;
    /**
     * 操作值1
     */
    private int value1;
    /**
     * 操作值2
     */
    private int value2;
    /**
     * 操作值3
     */
    private int value3;
    /**
     * 操作值4
     */
    private int value4;
    /**
     * 按键号
     */
    private String keyName;
    /**
     * 延时执行时间
     */
    private int delayTime;
    /**
     * 报警提示
     */
    private int alarmType;
    /**
     * 发送动作状态
     */
    private int status;
    /**
     * Starts as an empty string rather than null; setData may fill it from actionName instead of
     * name, depending on the command.
     */
    private String name = "";
    /**
     * 编辑键值的频率
     */
    private int freq;
    /**
     * 动作名称
     */
    private String actionName;
    /**
     * 所属家庭ID
     */
    private String familyId;
    /**
     * 脉冲号
     */
    private int pluseNum;
    /**
     * 脉冲数据
     */
    private String pluseData;
    /**
     * Starts as an empty string rather than null.
     */
    private String themeId = "";

    /**
     * Being transient, this is left out of Java serialization and, by Gson's default, out of JSON,
     * so a deserialized Action reads 0 here.
     */
    private transient int actionType = 0;
    /**
     * setData and getAction assign this list reference as is, so the copies share one list object
     * with their source.
     */
    private List<NotificationAuth> authList;
    /**
     * A fixed serial version keeps serialized Actions readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 6937851282074449833L;

    public Action() {
        super();
    }

    /**
     * This is the base constructor that the longer overloads chain into before setting delayTime,
     * alarmType, themeId or authList. Fields that are not passed keep 0 or null, or "" for name
     * and themeId.
     */
    public Action(String deviceId, String command, int value1, int value2, int value3, int value4, String keyName) {
        super();
        this.deviceId = deviceId;
        this.command = command;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.keyName = keyName;
    }

    public Action(String deviceId, String command, int value1, int value2, int value3, int value4, String keyName, int delayTime) {
        this(deviceId, command, value1, value2, value3, value4, keyName);
        this.delayTime = delayTime;
    }

    public Action(String deviceId, String command, int value1, int value2, int value3, int value4, String keyName, int delayTime, int alarmType) {
        this(deviceId, command, value1, value2, value3, value4, keyName, delayTime);
        this.alarmType = alarmType;
    }

    public Action(String deviceId, String command, int value1, int value2, int value3, int value4, String keyName, String themeId) {
        this(deviceId, command, value1, value2, value3, value4, keyName);
        this.themeId = themeId;
    }

    public Action(String deviceId, String command, int value1, int value2, int value3, int value4, String keyName, int delayTime, int alarmType, String themeId) {
        this(deviceId, command, value1, value2, value3, value4, keyName, delayTime, alarmType);
        this.themeId = themeId;
    }

    /**
     * This chains through the nine-argument overload, so delayTime and alarmType are already set
     * when themeId and authList are assigned.
     */
    public Action(String deviceId, String command, int value1, int value2, int value3, int value4, String keyName, int delayTime, int alarmType, String themeId, List<NotificationAuth> authList) {
        this(deviceId, command, value1, value2, value3, value4, keyName, delayTime, alarmType);
        this.themeId = themeId;
        this.authList = authList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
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

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }


    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getPluseData() {
        return pluseData;
    }

    public void setPluseData(String pluseData) {
        this.pluseData = pluseData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getPluseNum() {
        return pluseNum;
    }

    public void setPluseNum(int pluseNum) {
        this.pluseNum = pluseNum;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public List<NotificationAuth> getAuthList() {
        return authList;
    }

    public void setAuthList(List<NotificationAuth> authList) {
        this.authList = authList;
    }

    /**
     * Overwrites oldAction's content fields in place with those of action. uid, keyName,
     * delayTime, status, familyId and actionType on oldAction are not touched, and neither
     * argument may be null.
     */
    public static void setData(Action oldAction, Action action) {
        oldAction.setCommand(action.getCommand());
        oldAction.setValue1(action.getValue1());
        oldAction.setValue2(action.getValue2());
        oldAction.setValue3(action.getValue3());
        oldAction.setValue4(action.getValue4());
        oldAction.setAlarmType(action.getAlarmType());
        oldAction.setFreq(action.getFreq());
        oldAction.setPluseNum(action.getPluseNum());
        oldAction.setPluseData(action.getPluseData());
        oldAction.setThemeId(action.getThemeId());
        // For the "hope order play" command the name is taken from actionName; every other command
        // copies name directly.
        if ("hope order play".equals(action.getCommand())) {
            oldAction.setName(action.getActionName());
        } else {
            oldAction.setName(action.getName());
        }
        oldAction.setActionName(action.getActionName());
        // An empty or null deviceId on the incoming action keeps oldAction's current device
        // instead of clearing it.
        if (!TextUtils.isEmpty(action.getDeviceId())) {
            oldAction.setDeviceId(action.getDeviceId());
        }
        oldAction.setAuthList(action.getAuthList());
    }

    /**
     * 把传入的动作转成设备状态界面需要用到的Action对象
     *
     * @param action
     * @return <strong>当修改或新增设备状态动作的时候需要把用到的属性在此方法中赋值</strong>
     */
    public static Action getAction(Action action) {
        // The copy leaves freq, pluseNum, pluseData, status, familyId and uid unset (0 or null).
        // Its authList is the same list object as the source's.
        Action result = new Action();
        result.setCommand(action.getCommand());
        result.setValue1(action.getValue1());
        result.setValue2(action.getValue2());
        result.setValue3(action.getValue3());
        result.setValue4(action.getValue4());
        result.setDeviceId(action.getDeviceId());
        result.setDelayTime(action.getDelayTime());
        result.setAlarmType(action.getAlarmType());
        result.setKeyName(action.getKeyName());
        result.setActionName(action.getActionName());
        result.setName(action.getName());
        result.setThemeId(action.getThemeId());
        result.setAuthList(action.getAuthList());
        return result;
    }

    /**
     * Two nulls give true, and a single null gives false. Otherwise o1's deviceId must be non-null
     * because it is compared with equals. Pulse data goes through isPlusDataSame, so null and ""
     * count as the same.
     */
    public static boolean isActionEqual(Action o1, Action o2) {
        boolean result = true;
        if (o1 == null && o2 == null) {
            result = true;
        } else if (o1 == null || o2 == null) {
            result = false;
        } else {
            result = StringUtil.isEqual(o1.getUid(), o2.getUid()) &&
                    o1.getDeviceId().equals(o2.getDeviceId()) &&
                    StringUtil.isEqual(o1.getCommand(), o2.getCommand()) &&
                    StringUtil.isEqual(o1.getThemeId(), o2.getThemeId()) &&
                    o1.getValue1() == o2.getValue1() &&
                    o1.getValue2() == o2.getValue2() &&
                    o1.getValue3() == o2.getValue3() &&
                    o1.getValue4() == o2.getValue4() &&
                    o1.getDelayTime() == o2.getDelayTime() &&
                    isActionAuthListEqual(o1.getAuthList(), o2.getAuthList()) &&
                    isPlusDataSame(o1.getPluseData(), o2.getPluseData());

        }

        return result;
    }

    public static boolean isPlusDataSame(String data1, String data2) {
        // Null and empty are treated alike: (null, "") gives true, ("", "a") gives false and ("a",
        // "a") gives true.
        return (TextUtils.isEmpty(data1) && TextUtils.isEmpty(data2)) || (!TextUtils.isEmpty(data1) && !TextUtils.isEmpty(data2) ? data1.equals(data2) : false);
    }

    /**
     * 比较两个Action是否一致。
     *
     * @param o1 比较的Action1
     * @param o2 比较的Action2
     * @return ture表示一致，false表示不一致。
     */
    public static boolean isActionEqualExceptUid(Action o1, Action o2) {
        boolean result = true;
        if (o1 == null && o2 == null) {
            result = true;
        } else if (o1 == null || o2 == null) {
            result = false;
        } else {
            // Unlike isActionEqual, uid is ignored, while freq, pluseNum and name are compared.
            // pluseData goes through StringUtil.isEqual rather than isPlusDataSame, and o1's
            // deviceId must be non-null.
            result = o1.getDeviceId().equals(o2.getDeviceId()) &&
                    StringUtil.isEqual(o1.getCommand(), o2.getCommand()) &&
                    o1.getValue1() == o2.getValue1() &&
                    o1.getValue2() == o2.getValue2() &&
                    o1.getValue3() == o2.getValue3() &&
                    o1.getValue4() == o2.getValue4() &&
                    o1.getDelayTime() == o2.getDelayTime() &&
                    o1.getFreq() == o2.getFreq() &&
                    o1.getPluseNum() == o2.getPluseNum() &&
                    StringUtil.isEqual(o1.getPluseData(), o2.getPluseData()) &&
                    StringUtil.isEqual(o1.getThemeId(), o2.getThemeId()) &&
                    StringUtil.isEqual(o1.getName(), o2.getName()) &&
                    isActionAuthListEqual(o1.getAuthList(), o2.getAuthList());

        }

        return result;
    }

    /**
     * 判断两个动作里面的成员列表是否相同
     *
     * @param authList1 比较的authList1
     * @param authList2 比较的authList2
     * @return ture表示一致，false表示不一致。
     */

    public static boolean isActionAuthListEqual(List<NotificationAuth> authList1, List<NotificationAuth> authList2) {
        boolean result;
        // The first three branches settle every case where at least one list is empty according to
        // CollectionUtil, so only two non-empty lists reach the size test.
        if (CollectionUtil.isEmpty(authList1) && CollectionUtil.isEmpty(authList2)) {
            result = true;
        } else if (CollectionUtil.isEmpty(authList1) && CollectionUtil.isNotEmpty(authList2)) {
            result = false;
        } else if (CollectionUtil.isNotEmpty(authList1) && CollectionUtil.isEmpty(authList2)) {
            result = false;
        } else if (authList1.size() == authList2.size()) {
            // Equal sizes plus every element of authList1 being found in authList2 (by
            // NotificationAuth.equals) counts as equal. Order is ignored, and with duplicates [a,
            // a] against [a, b] also passes.
            for (NotificationAuth auth : authList1) {
                if (!authList2.contains(auth)) {
                    return false;
                }
            }
            return true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 比较两个Action是否执行的相同的动作。
     *
     * @param o1 比较的Action1
     * @param o2 比较的Action2
     * @return ture表示有执行的动作相同，false表示动作不相同。
     */
    public static boolean isActionEqualExceptUidAndTime(Action o1, Action o2) {
        boolean result = false;
        if (o1 == null && o2 == null) {
            result = true;

        } else if (o1 == null || o2 == null) {
            result = false;
        } else {
            // Delay, uid, theme, name and pulse data play no part here; only deviceId, the four
            // values and the command decide.
            result = isValueEqual(o1, o2) && StringUtil.isEqual(o1.getCommand(), o2.getCommand());
        }
        return result;
    }

    public static boolean isValueEqual(Action o1, Action o2) {
        boolean result = true;
        if (o1 == null && o2 == null) {
            result = true;
        } else if (o1 == null || o2 == null) {
            result = false;
        } else {
            // A null deviceId on o1 throws inside the try, where it is printed and logged, and the
            // method returns false instead of passing the exception on.
            try {
                result = o1.getDeviceId().equals(o2.getDeviceId()) &&
                        (o1.getValue1() == o2.getValue1()) &&
                        (o1.getValue2() == o2.getValue2()) &&
                        (o1.getValue3() == o2.getValue3()) &&
                        (o1.getValue4() == o2.getValue4());
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getInstance().logError(e);
                result = false;
            }

        }
        return result;
    }

    @Override
    public String toString() {
        // uid and delFlag come from BaseBo through their getters; authList, familyId and
        // actionType are not printed.
        return "Action{" +
                "uid=" + getUid() +
                ", deviceId=" + deviceId +
                ", command='" + command + '\'' +
                ", value1=" + value1 +
                ", value2=" + value2 +
                ", value3=" + value3 +
                ", value4=" + value4 +
                ", alarmType=" + alarmType +
                ", delayTime=" + delayTime +
                ", status=" + status +
                ", keyName='" + keyName + '\'' +
                ", freq=" + freq +
                ", name=" + name +
                ", actionName=" + actionName +
                ", pluseNum=" + pluseNum +
                ", pluseData=" + pluseData +
                ", themeId=" + themeId +
                ", delFlag=" + getDelFlag() +
                "} ";
    }
}
