/*
 * Pairs a TimingGroup with its list of timings on top of BaseEvent's cmd, serial and result; the
 * three-argument super call leaves uid null.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.bo.TimingGroup;

import java.util.List;

/**
 * Result of cmd 134, posted on the EventBus by the code that received it.
 */
public class AddModifyTimingGroupEvent extends BaseEvent {
    private TimingGroup timingGroup;
    private List<Timing> timings;

    /**
     * Stores the given references as they are, so later edits to the caller's list show through
     * getTimings.
     */
    public AddModifyTimingGroupEvent(int cmd, long serial, int result, TimingGroup timingGroup, List<Timing> timings) {
        super(cmd, serial, result);
        this.timingGroup = timingGroup;
        this.timings = timings;
    }

    public TimingGroup getTimingGroup() {
        return timingGroup;
    }

    public List<Timing> getTimings() {
        return timings;
    }
}
