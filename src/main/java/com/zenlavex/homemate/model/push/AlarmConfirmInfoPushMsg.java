package com.zenlavex.homemate.model.push;

/**
 * Info push type 49: an alarm was confirmed by a family member. Targets as InfoPushMsg.
 */
public class AlarmConfirmInfoPushMsg extends InfoPushMsg {
}
