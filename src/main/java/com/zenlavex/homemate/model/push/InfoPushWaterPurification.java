package com.zenlavex.homemate.model.push;

import com.zenlavex.homemate.bo.InfoPushPropertyReportInfo;

/**
 * Info push types 42/43: a water purifier's report (filter state), with the device's deviceId.
 */
public class InfoPushWaterPurification extends InfoPushPropertyReportInfo {
}
