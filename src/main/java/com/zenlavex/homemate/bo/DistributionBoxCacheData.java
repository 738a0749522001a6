/*
 * Keeps two alarm mask ints of a distribution box in a Serializable holder with plain getters and
 * setters.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * Last alarm masks of a distribution box.
 */
public class DistributionBoxCacheData implements Serializable {
    private int mainsAlarmMask;
    /**
     * Starts at 0, so an unset mask reads the same as one with no bits set.
     */
    private int AlarmMask_16bit;

    public int getMainsAlarmMask() {
        return mainsAlarmMask;
    }

    public void setMainsAlarmMask(int mainsAlarmMask) {
        this.mainsAlarmMask = mainsAlarmMask;
    }

    public int getAlarmMask_16bit() {
        return AlarmMask_16bit;
    }

    public void setAlarmMask_16bit(int AlarmMask_16bit) {
        this.AlarmMask_16bit = AlarmMask_16bit;
    }
}
