// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.http.exception;

public class HttpClientException extends HttpException {

    public enum ClientException {
        LoginStatusError("not logged in");

        public final String reason;

        ClientException(String reason) {
            this.reason = reason;
        }
    }

    private final ClientException exceptionType;

    public HttpClientException(ClientException exceptionType) {
        super(ExceptionType.client, exceptionType.reason);
        this.exceptionType = exceptionType;
    }

    public ClientException getExceptionType() {
        return exceptionType;
    }
}
