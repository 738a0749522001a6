package com.zenlavex.homemate.model.push;

import com.zenlavex.homemate.bo.InfoPushPropertyReportInfo;

/**
 * Info push types 12/13: a door lock's ordinary report (unlocked, locked), with the lock's deviceId.
 */
public class InfoPushDoorLockNormal extends InfoPushPropertyReportInfo {
}
