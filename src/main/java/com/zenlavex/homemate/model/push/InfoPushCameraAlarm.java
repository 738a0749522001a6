package com.zenlavex.homemate.model.push;

/**
 * Info push type 17: a camera alarm (counts as an alarm: the phone vibrates). Targets as InfoPushMsg.
 */
public class InfoPushCameraAlarm extends InfoPushMsg {
}
