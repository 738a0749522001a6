/*
 * Makes every subclassing HTTP request use a new VolleyHttpClient, created each time
 * BaseHttpRequest asks for its internal client.
 */
package com.zenlavex.homemate.model.base;

import com.zenlavex.common.http.BaseHttpRequest;
import com.zenlavex.common.http.IHttpClient;
import com.zenlavex.homemate.model.http.VolleyHttpClient;

/**
 * 继承此类的网络请求交由VolleyHttpClient处理
 */
public abstract class HMHttpRequest<T> extends BaseHttpRequest<T> {
    @Override
    protected IHttpClient createInternalClient() {
        return new VolleyHttpClient();
    }
}
