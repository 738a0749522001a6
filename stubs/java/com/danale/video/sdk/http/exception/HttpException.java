// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.http.exception;

public class HttpException extends Exception {

    public enum ExceptionType {
        client, server
    }

    private final ExceptionType type;

    public HttpException(ExceptionType type, String message) {
        super(message);
        this.type = type;
    }

    public ExceptionType getType() {
        return type;
    }
}
