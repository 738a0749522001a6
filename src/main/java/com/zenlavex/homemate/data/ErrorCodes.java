package com.zenlavex.homemate.data;

/**
 * Classes result codes: 0 is success, positive numbers are server statuses or the app's own
 * failure codes (258/259 send failure, 319 no network, 322 timeout, ...), each with a message.
 */
public class ErrorCodes {

    public static boolean isFailure(int code) {
        return code != 0;
    }

    /**
     * @return true for a code that has its own error message
     */
    public static boolean isErrorCode(int code) {
        return code > 0;
    }

    public static boolean isKnownError(int code) {
        return isErrorCode(code);
    }
}
