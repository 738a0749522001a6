package com.zenlavex.homemate.event;

/**
 * A device's locally kept state changed (e.g. an IR air conditioner's): home redraws it.
 */
public class DeviceStateChangedEvent {
}
