/*
 * Turns a numeric result code into the text shown to the user. A few codes share a fixed message,
 * and any other code is formatted into a generic message with its number; getFailTypeMessage first
 * picks BLE or HTTP wording by fail type, then falls back to getMessage.
 */
package com.zenlavex.homemate.data;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.model.ble.FailType;

/**
 * The text shown for a result code (see {@link ErrorCodes}).
 */
public class ErrorMessageResolver {

    public static String getMessage(Context context, int errorCode) {
        switch (errorCode) {
            case 319:
                return context.getString(R.string.net_not_connect);
            case 258:
            case 259:
                return context.getString(R.string.network_canot_work);
            case 264:
            case 322:
                return context.getString(R.string.TIMEOUT);
            default:
                return context.getString(R.string.error_code_message, errorCode);
        }
    }

    public static String getFailTypeMessage(Context context, FailType failType, int errorCode) {
        if (failType == FailType.BLE) {
            return context.getString(R.string.error_code_ble_message, errorCode);
        }
        // Code 319 keeps the no-network text even for an HTTP failure: HTTP with 500 gets the HTTP
        // message, but HTTP with 319 gets net_not_connect.
        return failType == FailType.HTTP && errorCode != 319
                ? context.getString(R.string.error_code_http_message, errorCode) : getMessage(context, errorCode);
    }
}
