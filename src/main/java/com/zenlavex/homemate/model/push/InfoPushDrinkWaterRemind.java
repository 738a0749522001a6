package com.zenlavex.homemate.model.push;

/**
 * Info push type 44: a reminder to drink water. Targets as InfoPushMsg.
 */
public class InfoPushDrinkWaterRemind extends InfoPushMsg {
}
