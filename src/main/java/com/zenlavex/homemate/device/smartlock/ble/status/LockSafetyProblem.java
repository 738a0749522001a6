/*
 * Holds one lock problem as display texts plus its timing. Both constructors store the type and
 * call describe, which picks the title and solution from two parallel string tables and adds the
 * door-open or danger extras. The state constructor takes its times from the device status; the
 * record constructor takes them from the record. Being Serializable lets a list of problems travel
 * in a Bundle.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.StatusRecord;

import java.io.Serializable;

/**
 * One thing wrong with a lock, with its texts and icons. Types: 0 the hub is offline, 1 the lock
 * cannot be reached, 2 the lock is offline, 3 low battery, 4 the door is open (warnings); from a
 * lock's alarm record (see BleLockSecurityState.classifyRecord): 5 alarm, 6 prying, 7 and 8 wrong
 * attempts (8: the lock froze), 9 opened under duress, 10 door forced open (dangers).
 */
public class LockSafetyProblem implements Serializable {
    /**
     * Eleven titles indexed by type 0 to 10; SOLUTIONS must keep the same length and order.
     */
    private static final int[] TITLES = {R.string.lock_problem_hub_offline, R.string.lock_problem_lock_unreachable,
            R.string.lock_problem_lock_offline, R.string.lock_problem_low_battery, R.string.lock_problem_door_open,
            R.string.lock_problem_alarm, R.string.lock_problem_pry, R.string.lock_problem_wrong_attempts,
            R.string.lock_problem_frozen, R.string.lock_problem_duress, R.string.lock_problem_forced};
    /**
     * Types 1 and 2 share the lock-offline solution, and types 5 to 10 share the alarm solution.
     */
    private static final int[] SOLUTIONS = {R.string.lock_problem_hub_offline_solution,
            R.string.lock_problem_lock_offline_solution, R.string.lock_problem_lock_offline_solution,
            R.string.lock_problem_low_battery_solution, R.string.lock_problem_door_open_solution,
            R.string.lock_problem_alarm_solution, R.string.lock_problem_alarm_solution,
            R.string.lock_problem_alarm_solution, R.string.lock_problem_alarm_solution,
            R.string.lock_problem_alarm_solution, R.string.lock_problem_alarm_solution};

    private final int problemType;
    private String title;
    private String tip;
    /**
     * These start empty, so types that do not set them return "" rather than null.
     */
    private String tip2 = "";
    private String solutionTitle = "";
    private String solution;
    private String solution2 = "";
    /**
     * Set only by the record constructor; it stays null for state problems.
     */
    private String problemId;
    private long problemCastTime;
    private long updateTime;
    private String homeTip;
    private int homeTiptextColorResId;
    private int securityTiptextColorResId;

    /**
     * A problem of the lock's state (types 0-4).
     */
    public LockSafetyProblem(Context context, int problemType, DeviceStatus deviceStatus) {
        // The type is stored before describe runs, because describe picks its texts by it.
        this.problemType = problemType;
        describe(context);
        // With a null status, both times stay 0.
        if (deviceStatus != null) {
            problemCastTime = deviceStatus.getUpdateTime();
            updateTime = deviceStatus.getUpdateTime();
        }
        // Defaults to the title until setHomeTip replaces it.
        homeTip = title;
    }

    /**
     * A problem of one of the lock's records (types 5-10).
     */
    public LockSafetyProblem(Context context, int problemType, Device device, StatusRecord record) {
        this.problemType = problemType;
        describe(context);
        problemId = record.getMessageId();
        // The record's time is in seconds; multiplying by 1000L in long arithmetic gives
        // milliseconds without int overflow, for example 1000 s to 1,000,000 ms.
        problemCastTime = record.getTime() * 1000L;
        updateTime = record.getUpdateTime();
        homeTip = title;
    }

    public int getProblemType() {
        return problemType;
    }

    /**
     * @return the record's message id; null for a state problem
     */
    public String getProblemId() {
        return problemId;
    }

    /**
     * @return when it happened (milliseconds)
     */
    public long getProblemCastTime() {
        return problemCastTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * @return 1 a warning, 2 a danger
     */
    public int getSecurityState() {
        // Type 4 gives 1 and type 6 gives 2; a negative type also gives 1.
        return problemType >= 5 ? 2 : 1;
    }

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }

    public String getTip2() {
        return tip2;
    }

    public String getSolutionTitle() {
        return solutionTitle;
    }

    public String getSolution() {
        return solution;
    }

    public String getSolution2() {
        return solution2;
    }

    public int getIconResId() {
        // Types 5 and up get the danger icon; all lower types get the warning icon.
        return problemType >= 5 ? R.drawable.icon_ble_lock_danger : R.drawable.icon_ble_lock_warn;
    }

    public int getIconSolutionResId() {
        return problemType >= 5 ? R.drawable.icon_ble_lock_danger : R.drawable.icon_ble_lock_warn;
    }

    public String getHomeTip() {
        return homeTip;
    }

    public void setHomeTip(String homeTip) {
        this.homeTip = homeTip;
    }

    public int getHomeTiptextColorResId() {
        return homeTiptextColorResId;
    }

    public void setHomeTiptextColorResId(int homeTiptextColorResId) {
        this.homeTiptextColorResId = homeTiptextColorResId;
    }

    public void setSecurityTiptextColorResId(int securityTiptextColorResId) {
        this.securityTiptextColorResId = securityTiptextColorResId;
    }

    private void describe(Context context) {
        // Clamps the type into the table: -1 uses index 0 (hub offline) and 12 uses index 10
        // (forced open).
        int index = Math.max(0, Math.min(problemType, TITLES.length - 1));
        title = context.getString(TITLES[index]);
        tip = title;
        solution = context.getString(SOLUTIONS[index]);
        // The door-open type replaces the tip with its own text and adds a second tip and a second
        // solution.
        if (problemType == 4) {
            tip = context.getString(R.string.lock_problem_door_open_tip);
            tip2 = context.getString(R.string.lock_problem_door_open_tip2);
            solution2 = context.getString(R.string.lock_problem_door_open_solution2);
        } else if (problemType >= 5) {
            // Dangers get a heading above their solution.
            solutionTitle = context.getString(R.string.lock_problem_alarm_solution_title);
        }
    }

    @Override
    public String toString() {
        // Only type, id and time are printed, not the texts.
        return "LockSafetyProblem{type=" + problemType + ", id=" + problemId + ", time=" + problemCastTime + "}";
    }
}
