package com.zenlavex.homemate.model.push;

/**
 * Info push type 22: an energy-saving reminder. Targets as InfoPushMsg.
 */
public class InfoPushEnergySavingRemind extends InfoPushMsg {
}
