package com.zenlavex.homemate.bo.infopush;

import com.zenlavex.homemate.model.push.InfoPushMsg;

/**
 * The info push types that only carry a text for the message list (14, 15, 20, 25, 30, 45, 51).
 */
public class CommonInfoPushMsg extends InfoPushMsg {
}
