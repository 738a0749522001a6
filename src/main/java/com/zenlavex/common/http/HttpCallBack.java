package com.zenlavex.common.http;

/**
 * Answer of a request, always delivered on the main thread: onSuccess when the server's status is 0,
 * onFail with the server's status (or an HTTP/network code) otherwise.
 */
public interface HttpCallBack<T> {

    void onSuccess(HttpResult<T> result);

    void onFail(int errorCode, String errorMsg);
}
