package com.zenlavex.common.http;

/**
 * Thrown by an IHttpClient that cannot start a request.
 */
public class NetWorkException extends Exception {

    public NetWorkException(String message) {
        super(message);
    }

    public NetWorkException(Throwable cause) {
        super(cause);
    }
}
