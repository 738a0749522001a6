package com.zenlavex.homemate.model.push;

/**
 * Info push type 24: the security was armed or disarmed by its timing. Targets as InfoPushMsg.
 */
public class InfoPushSecurityTiming extends InfoPushMsg {
}
