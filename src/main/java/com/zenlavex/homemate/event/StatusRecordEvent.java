/*
 * Builds on an existing BaseEvent through its copy constructor and adds the device's status
 * records as a public list that any holder may reassign.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.StatusRecord;

import java.util.List;

/**
 * Status records of a device (cmd 130).
 */
public class StatusRecordEvent extends BaseEvent {
    public List<StatusRecord> statusRecordList;

    public StatusRecordEvent(BaseEvent event, List<StatusRecord> statusRecordList) {
        super(event);
        this.statusRecordList = statusRecordList;
    }
}
