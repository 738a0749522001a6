// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): only what the app calls.
package com.hzy.tvmao.interf;

/**
 * The answer of a library request; tag is an empty string.
 */
public interface IRequestResult<T> {

    void onSuccess(String tag, T result);

    void onFail(Integer errorCode, String message);
}
