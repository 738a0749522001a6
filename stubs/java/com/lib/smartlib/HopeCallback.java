// Stand-in for HopeSDK (com.lib.smartlib, the background-music cloud SDK; not served): the answer
// of a request to the cloud.
package com.lib.smartlib;

public interface HopeCallback {
    /**
     * The cloud's answer (JSON), on the main thread.
     */
    void onSuccess(String json);

    void onFail(int code, String message);
}
