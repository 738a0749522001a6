/*
 * Computes a lock's safety summary once, in the constructor, from the lock status and stored alarm
 * records. Alarm records newer than the saved unsafe time are filtered by door-user binding and
 * turned into labelled LockSafetyProblem entries. Status-based problems (offline, lock
 * unreachable, push setting, low battery) are appended after them. The first entry of the combined
 * list decides the title, icons and state level; an empty list yields the safe state. Getters only
 * read the computed results.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.frame.BleDeviceUtils;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.device.smartlock.help.SmartLockHelpNavigator;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.util.LockTypeHelper;
import com.zenlavex.homemate.util.NumberConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能门锁安全状态
 * 根据设备状态和历史异常记录生成对应状态
 */
public class BleLockSecurityState {
    private Context context;
    private String stateTitle;
    private String stateTip;
    private int stateIcon;
    private int headerIcon;
    //不安全问题的数量
    private int unsafeCount;
    //锁状态:0安全,1警告,2危险;多个不安全状态时以第一条为准
    private int blelockState;

    private Device device;
    private ArrayList<LockSafetyProblem> safetyProblems = new ArrayList<>();

    /**
     * Everything is computed here, and status must not be null because its device id and values
     * are read.
     */
    public BleLockSecurityState(Context context,Device device,DeviceStatus status) {
        this.context=context;
        this.device=device;
        refreshSecurityState(status);
    }

    /**
     * 根据历史记录判断异常类型
     */
    public static int classifyRecord(StatusRecord record){
        int label = 5;
        switch (LockTypeHelper.getLockState(record)) {
            case 2:
                label = (NumberConvert.bitSlice(24, 32, record.getValue4()) == 1)
                        ? 8 : 7;
                break;
            case 5:
            case 19:
                label = 6;
                break;
            case 12:
                label = 10;
                break;
            case 20:
                label = 9;
                break;
        }
        return label;
    }

    /**
     * 根据在线状态、推送设置和电量生成异常状态
     */
    public static List<LockSafetyProblem> buildSafetyProblems(Context context,Device device,DeviceStatus status){
        List<LockSafetyProblem> safetyProblems = new ArrayList<>();
        boolean isOnline = DeviceOnlinePrefs.isOnline(context, device.getUid());
        if (!isOnline) {
            safetyProblems.add(new LockSafetyProblem(context,0,status));
            safetyProblems.add(new LockSafetyProblem(context,1,status));
        }
        if(isOnline && !status.isOnline()){
            safetyProblems.add(new LockSafetyProblem(context,2,status));
        }

        if (isOnline && status.isOnline()) {
            MessagePush messagePush = new MessagePushDao().queryMessagePush(FamilyManager.getCurrentFamilyId(), device, 23);
            if (messagePush != null && messagePush.getIsPush() == 0 && status.getValue1() == 0) {
                safetyProblems.add(new LockSafetyProblem(context, 4, status));
            }
            //电量低
            int levelFromStatus = BleDeviceUtils.getLevelFromStatus(status);
            if(levelFromStatus==0){
                safetyProblems.add(new LockSafetyProblem(context,3,status));
            }
        }
        return safetyProblems;
    }

    private void refreshSecurityState(DeviceStatus status) {
        // Only records after the saved unsafe time for this device id are considered.
        List<StatusRecord> cloudStatusRecords = StatusRecordDao.getInstance().getRecordsSince(FamilyManager.getCurrentFamilyId(),device,LockPrefs.getUnsafeLatestTime(status.getDeviceId()));
        List<StatusRecord> unsafeStatusRecords = new ArrayList<>();
        for(StatusRecord statusRecord:cloudStatusRecords){
            if(LockTypeHelper.isLockAlarmCode(statusRecord.getValue2(),statusRecord.getValue4())){
                // An alarm is kept when value2 is 65535, when no device is set, or when a
                // door-user binding exists for that value; other alarms are dropped with a log.
                if(statusRecord.getValue2()==65535 || device==null || DoorUserBindDao.getInstance().getDoorUserBind(device.getExtAddr(),statusRecord.getValue2())!=null){
                    unsafeStatusRecords.add(statusRecord);
                }else{
                    DebugLog.getCommAlt().warn("doorUserBind is null");
                }
            }
        }
        DebugLog.getCommAlt().debug("unsafeStatusRecords:" + unsafeStatusRecords);
        // The count is the history alarms plus the status-based problems.
        unsafeCount = collectProblems(unsafeStatusRecords, status);

        if (unsafeCount > 0) {
            // History alarms come first in the list, so a recorded alarm outranks an offline
            // problem. A security state of 1 gives the warning level (1), and any other value
            // gives danger (2).
            LockSafetyProblem lockSafetyProblem = safetyProblems.get(0);
            //如果门锁不安全，则不安全提示以 safetyProblems 中第一条不安全状态为准
            stateTip = lockSafetyProblem.getTip();
            int questionSecurityState = lockSafetyProblem.getSecurityState();
            if (questionSecurityState == 1) {
                stateTitle = context.getString(R.string.lock_state_warn);
                stateIcon = R.drawable.icon_ble_lock_warn;
                headerIcon = R.drawable.ble_lock_header_status_warn;
                blelockState = 1;
            } else {
                stateTitle = context.getString(R.string.sensor_alarm);
                stateIcon = R.drawable.icon_ble_lock_danger;
                headerIcon = R.drawable.ble_lock_header_status_danger;
                blelockState = 2;
            }
        } else {
            MessagePush messagePush = new MessagePushDao().queryMessagePush(FamilyManager.getCurrentFamilyId(), device, 23);
            // In the safe branch, the title reads "safe" only when push setting 23 has isPush 0
            // and value1 is 1; otherwise it reads normal.
            if (messagePush != null && messagePush.getIsPush() == 0 && status.getValue1() == 1) {
                stateTitle = context.getString(R.string.safe);
            } else {
                stateTitle = context.getString(R.string.sensor_normal);
            }

            stateIcon = R.drawable.icon_ble_lock_safe;
            headerIcon = R.drawable.ble_lock_header_status_safe;
            stateTip = String.format(context.getString(R.string.ble_lock_safe_tip), SmartLockHelpNavigator.getSafeTipValue(device));
            blelockState = 0;
        }
    }

    /**
     * 汇总生成门锁所有异常状态
     */
    private int collectProblems(List<StatusRecord> cloudStatusRecords, DeviceStatus status) {
        // The field is replaced with a new list, not appended to.
        ArrayList<LockSafetyProblem> safetyProblems = new ArrayList<>();
        if (cloudStatusRecords.size() > 0) {
            List<LockSafetyProblem> historyAlarms = buildRecordProblems(cloudStatusRecords);
            safetyProblems.addAll(historyAlarms);
        }
        List<LockSafetyProblem> otherDangerProblems = buildSafetyProblems(context,device,status);
        safetyProblems.addAll(otherDangerProblems);
        this.safetyProblems = safetyProblems;
        return this.safetyProblems.size();
    }

    /**
     * 创建门锁历史记录异常状态
     */
    private List<LockSafetyProblem> buildRecordProblems(List<StatusRecord> cloudStatusRecords) {
        List<LockSafetyProblem> safetyProblems = new ArrayList<>();
        for (StatusRecord record : cloudStatusRecords) {
            // The input has already passed the same alarm-code check in refreshSecurityState, so
            // every record becomes a problem, in query order.
            if(LockTypeHelper.isLockAlarmCode(record.getValue2(),record.getValue4())){
                int label = classifyRecord(record);
                LockSafetyProblem problem = new LockSafetyProblem(context, label, device, record);
                safetyProblems.add(problem);
            }
        }
        return safetyProblems;
    }

    public String getStateTitle() {
        return stateTitle;
    }

    public String getStateTip() {
        return stateTip;
    }

    public int getUnsafeCount() {
        return unsafeCount;
    }

    public int getBlelockState() {
        return blelockState;
    }

    public int getStateIcon() {
        return stateIcon;
    }

    public int getHeaderIcon() {
        return headerIcon;
    }

    public ArrayList<LockSafetyProblem> getSafetyProblems() {
        // Returns the internal list itself, so changes made by a caller alter this object's state.
        return safetyProblems;
    }

    @Override
    public String toString() {
        return "BleLockSecurityState{" +
                "stateTitle='" + stateTitle + '\'' +
                ", stateTip='" + stateTip + '\'' +
                ", unsafeCount=" + unsafeCount +
                ", blelockState=" + blelockState +
                '}';
    }
}
