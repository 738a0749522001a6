/*
 * Finds safety problems for one lock from two sources: alarm records inside a recent time window,
 * and the lock's online flags and push setting. getRecordProblems turns the qualifying records
 * into problems ordered by sortByPriority, while getStatusProblem yields at most one state-based
 * problem. getSafetyProblem merges both into the single problem shown on the home view and sets
 * text colours by source; when nothing is wrong it builds a neutral type 0 object whose tip
 * reflects safe mode or the push setting. setDevice lets one checker follow a device that is
 * re-read elsewhere.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.frame.BleDeviceUtils;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.LockTypeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Smart lock security checker.
 */
public class LockSafetyChecker {
    private Context context;
    private Device device;

    public LockSafetyChecker(Context context, Device device) {
        this.context = context;
        this.device = device;
    }

    /**
     * The sources take precedence in this order: record problems (red text), then a status problem
     * (stroke_auth_code colour), then the neutral result. A fresh checker is built on each call,
     * so no state carries over.
     */
    public static LockSafetyProblem getSafetyProblem(Context context, Device device, DeviceStatus deviceStatus) {
        LockSafetyChecker recordReader = new LockSafetyChecker(context, device);
        LockSafetyProblem lockSafetyProblem;
        List<LockSafetyProblem> lockSafetyProblems = recordReader.getRecordProblems();
        if (CollectionUtil.isNotEmpty(lockSafetyProblems)) {
            lockSafetyProblem = lockSafetyProblems.get(0);
            lockSafetyProblem.setHomeTiptextColorResId(R.color.t1_warn_red);
            lockSafetyProblem.setSecurityTiptextColorResId(R.color.t1_warn_red);
        } else {
            lockSafetyProblem = recordReader.getStatusProblem(deviceStatus);
            if (lockSafetyProblem != null) {
                lockSafetyProblem.setHomeTiptextColorResId(R.color.stroke_auth_code);
                lockSafetyProblem.setSecurityTiptextColorResId(R.color.stroke_auth_code);
            } else {
                // The neutral result is a type 0 object with an empty home tip; the tip is filled
                // below only when deviceStatus is present.
                lockSafetyProblem = new LockSafetyProblem(context, 0, deviceStatus);
                lockSafetyProblem.setHomeTiptextColorResId(R.color.gray);
                lockSafetyProblem.setSecurityTiptextColorResId(R.color.room_manager_drag_tip);
                lockSafetyProblem.setHomeTip("");
                if (deviceStatus != null) {
                    // A value of 1 in bits 28 to 29 of value2 selects the
                    // t1_protecting_when_leave_home tip; any other value falls through to the push
                    // setting check.
                    int safeMode = BleDeviceUtils.extractBits28To29(deviceStatus.getValue2());
                    if (safeMode == 1) {
                        lockSafetyProblem.setHomeTip(context.getResources().getString(R.string.t1_protecting_when_leave_home));
                    } else {
                        MessagePushDao messagePushDao = new MessagePushDao();
                        // Push setting 23 with isPush 0 and value1 1 gives the t1_closed tip. Any
                        // other value1 is logged and the tip stays empty.
                        MessagePush messagePush = messagePushDao.queryMessagePush(FamilyManager.getCurrentFamilyId(), device, 23);
                        if (messagePush != null && messagePush.getIsPush() == 0) {
                            if (deviceStatus.getValue1() == 1) {
                                lockSafetyProblem.setHomeTip(context.getResources().getString(R.string.t1_closed));
                            } else {
                                DebugLog.getInstance().error("error");
                            }
                        }
                    }
                }
            }
        }
        return lockSafetyProblem;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Returns an empty list, never null, when no recent records qualify.
     */
    public List<LockSafetyProblem> getRecordProblems() {
        List<LockSafetyProblem> problems = new ArrayList<>();
        List<StatusRecord> recentRecords = getRecentRecords();
        if (CollectionUtil.isNotEmpty(recentRecords)) {
            problems = toProblems(recentRecords);
            problems = sortByPriority(problems);
        }
        return problems;
    }

    /**
     * The window starts at the latest of three times: the stored unsafe-latest time, 24 hours ago,
     * and the device create time. Example: for a device created 2 hours ago with an older stored
     * time, only the last 2 hours count. A record is kept only if it carries an alarm code and,
     * unless value2 is 0xFFFF, value2 maps to a door user bind created no later than the record.
     */
    private List<StatusRecord> getRecentRecords() {
        long time = LockPrefs.getUnsafeLatestTime(device.getDeviceId());
        // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int before the subtraction widens it
        // to long.
        time = Math.max(time, (new Date().getTime() - 24 * 3600 * 1000));
        time = Math.max(time, device.getCreateTime());
        StatusRecordDao statusRecordDao = StatusRecordDao.getInstance();
        List<StatusRecord> statusRecords = statusRecordDao.getRecordsSince(FamilyManager.getCurrentFamilyId(), device, time);
        List<StatusRecord> resultRecords = new ArrayList<>();
        for (StatusRecord statusRecord : statusRecords) {
            if (LockTypeHelper.isLockAlarmCode(statusRecord.getValue2(), statusRecord.getValue4())) {
                // A value2 of 0xFFFF skips the user lookup, so such alarm records are kept without
                // any bind check.
                if (statusRecord.getValue2() != 0xFFFF && device != null) {
                    DoorUserBind doorUserBind = DoorUserBindDao.getInstance().getDoorUserBind(device.getExtAddr(), statusRecord.getValue2());
                    if (doorUserBind == null) {
                        DebugLog.getInstance().warn("doorUserBind is null");
                        continue;
                    } else if (doorUserBind.getCreateTime() > statusRecord.getCreateTime()) {
                        DebugLog.getInstance().warn("Door user create time large than record time," +
                                "so the record is no use for user.");
                        continue;
                    }
                }
                resultRecords.add(statusRecord);
            }
        }
        return resultRecords;
    }

    /**
     * Orders problems by type: 10, then 7 and 8, then 9, then 6, then 5; other types are dropped.
     */
    private List<LockSafetyProblem> sortByPriority(List<LockSafetyProblem> problems) {
        List<LockSafetyProblem> safetyProblems = new ArrayList<>();
        List<LockSafetyProblem> priorityProblems1 = new ArrayList<>();
        List<LockSafetyProblem> priorityProblems2 = new ArrayList<>();
        List<LockSafetyProblem> priorityProblems3 = new ArrayList<>();
        List<LockSafetyProblem> priorityProblems4 = new ArrayList<>();
        List<LockSafetyProblem> priorityProblems5 = new ArrayList<>();
        // Each bucket keeps input order, so within one priority the record order is kept. Example:
        // types [5, 10, 7] come out as [10, 7, 5], and a type 3 would be dropped.
        for (LockSafetyProblem problem : problems) {
            switch (problem.getProblemType()) {
                case 10:
                    priorityProblems1.add(problem);
                    break;
                case 7:
                case 8:
                    priorityProblems2.add(problem);
                    break;
                case 9:
                    priorityProblems3.add(problem);
                    break;
                case 6:
                    priorityProblems4.add(problem);
                    break;
                case 5:
                    priorityProblems5.add(problem);
                    break;
            }
        }
        safetyProblems.addAll(priorityProblems1);
        safetyProblems.addAll(priorityProblems2);
        safetyProblems.addAll(priorityProblems3);
        safetyProblems.addAll(priorityProblems4);
        safetyProblems.addAll(priorityProblems5);
        return safetyProblems;
    }

    /**
     * Each alarm record becomes one problem whose type comes from
     * BleLockSecurityState.classifyRecord. The alarm code check repeats the filter in
     * getRecentRecords, so records from there all pass.
     */
    private List<LockSafetyProblem> toProblems(List<StatusRecord> statusRecords) {
        List<LockSafetyProblem> problems = new ArrayList<>();
        for (StatusRecord statusRecord : statusRecords) {
            if (LockTypeHelper.isLockAlarmCode(statusRecord.getValue2(), statusRecord.getValue4())) {
                problems.add(new LockSafetyProblem(context, BleLockSecurityState.classifyRecord(statusRecord), device, statusRecord));
            }
        }
        return problems;
    }

    /**
     * Returns at most one problem, or null when every check passes. The checks run in order and
     * exclude each other: the app-side online flag for the uid gives type 0, then the status row's
     * own online flag gives type 2, then push setting 23 with isPush 0 and value1 0 gives type 4.
     * A null deviceStatus skips the last two checks once the uid counts as online.
     */
    public LockSafetyProblem getStatusProblem(DeviceStatus deviceStatus) {
        List<LockSafetyProblem> lockSafetyProblems = new ArrayList<>();
        boolean isDeviceOnline = DeviceOnlinePrefs.isOnline(context, device.getUid());
        if (!isDeviceOnline) {
            lockSafetyProblems.add(new LockSafetyProblem(context, 0, deviceStatus));
        } else if (deviceStatus != null) {
            if (!deviceStatus.isOnline()) {
                lockSafetyProblems.add(new LockSafetyProblem(context, 2, deviceStatus));
            } else {
                MessagePushDao messagePushDao = new MessagePushDao();
                MessagePush messagePush = messagePushDao.queryMessagePush(FamilyManager.getCurrentFamilyId(), device, 23);
                if (messagePush != null && messagePush.getIsPush() == 0) {
                    // Here value1 0 gives type 4; with the same push setting, getSafetyProblem
                    // reads value1 1 as the t1_closed tip.
                    if (deviceStatus.getValue1() == 0) {
                        lockSafetyProblems.add(new LockSafetyProblem(context, 4, deviceStatus));
                    }
                }
            }
        }
        return CollectionUtil.isNotEmpty(lockSafetyProblems) ? lockSafetyProblems.get(0) : null;
    }


}
