package com.zenlavex.homemate.model.push;

import com.zenlavex.homemate.bo.InfoPushPropertyReportInfo;

/**
 * Info push type 19: a gas alarm reported by a device (deviceId, isAlarm, payload of the data).
 */
public class InfoPushGasAlarm extends InfoPushPropertyReportInfo {
}
