package com.zenlavex.common.http;

import android.os.Bundle;

import java.lang.reflect.Type;

/**
 * Sends one request at a time for a BaseHttpRequest; the answer's data is parsed as type.
 */
public interface IHttpClient {

    <T> void get(String url, Bundle params, Type type, HttpCallBack<T> callback) throws NetWorkException;

    <T> void post(String url, Bundle params, Bundle headers, Type type, HttpCallBack<T> callback) throws NetWorkException;

    void cancel();
}
