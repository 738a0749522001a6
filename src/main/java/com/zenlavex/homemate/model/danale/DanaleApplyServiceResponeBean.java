/*
 * Holds that answer's code, request id, message and body, all filled through setters; only
 * toString reads them back, printing all four.
 */
package com.zenlavex.homemate.model.danale;

/**
 * The camera cloud's answer to a service application (cmd 168 "response").
 */
public class DanaleApplyServiceResponeBean {
    private int code;
    private int request_id;
    private String code_msg;
    private String body;

    public void setCode(int code) {
        this.code = code;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public void setCode_msg(String code_msg) {
        this.code_msg = code_msg;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "DanaleApplyServiceResponeBean{code=" + code + ", request_id=" + request_id + ", code_msg="
                + code_msg + ", body=" + body + '}';
    }
}
