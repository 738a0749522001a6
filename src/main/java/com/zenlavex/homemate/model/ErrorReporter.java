/*
 * Reports the push token through PhoneTokenReporter. onResult gets the code, with an empty string
 * for 0 or otherwise the text ErrorMessageResolver gives for that code.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.data.ErrorMessageResolver;

/**
 * 退出时上报本机推送令牌，结果（错误码与说明）交给 onResult
 */
public abstract class ErrorReporter {

    public void report(String pushToken) {
        final Context context = ViHomeApplication.getAppContext();
        // An empty or null token is answered at once with code 1, and no request is made.
        if (TextUtils.isEmpty(pushToken)) {
            onResult(1, "push token is empty");
            return;
        }
        new PhoneTokenReporter(context) {
            @Override
            public void onTokenReportResult(int result) {
                onResult(result, result == 0 ? "" : ErrorMessageResolver.getMessage(context, result));
            }
        }.startTokenReport(pushToken);
    }

    public abstract void onResult(int errorNo, String error);
}
