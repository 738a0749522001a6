/*
 * Holds one server answer: Gson fills status, message and data of type T, and parse then
 * overwrites the status.
 */
package com.zenlavex.common.http;

/**
 * A server answer: {"status":0,"message":"...","data":...}; "code" is read when "status" is absent.
 */
public class HttpResult<T> {

    /**
     * 0 means success; deliver sends any other value to onFail along with message.
     */
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResult{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}
