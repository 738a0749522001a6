package com.zenlavex.homemate.model.channel;

import com.zenlavex.common.http.annotations.RestMethodUrl;
import com.zenlavex.homemate.model.base.HMHttpRequest;

/**
 * The TV channel service the channel requests are sent to.
 */
@RestMethodUrl("https://api.example/")
abstract class BaseChannelRequest<T> extends HMHttpRequest<T> {
}
