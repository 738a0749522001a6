/*
 * Reports the phone's push token, language and OS name to the server and passes the server's
 * result code to the abstract onTokenReportResult. The three startTokenReport overloads chain from
 * fewest to most arguments, filling in the push token, the app language and the fixed OS name
 * Android. The last overload builds and sends the command. Failures while sending are posted as a
 * TokenReportEvent so they reach the same main-thread handler.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.TokenReportEvent;
import com.zenlavex.homemate.util.PhoneInfo;

import de.greenrobot.event.EventBus;

/**
 * 上报手机的token。
 */
public abstract class PhoneTokenReporter extends BaseRequest {
    private Context mContext;
    private String mPhoneToken, mLanguage, mOs;

    public PhoneTokenReporter(Context context) {
        // The passed context is ignored and the application context is kept, so the reporter holds
        // no reference to an activity.
        mContext = ViHomeApplication.getAppContext();
    }

    public void startTokenReport() {
        mPhoneToken = PhoneInfo.getPushToken(mContext);
        startTokenReport(mPhoneToken);
    }

    public void startTokenReport(String phoneToken) {
        mLanguage = PhoneInfo.getLanguage(mContext);
        mOs = "Android";
        mPhoneToken = phoneToken;
        startTokenReport(mLanguage, mOs, mPhoneToken);
    }

    public void startTokenReport(String language, String os, String phoneToken) {
        Command command = RequestFactory.createPhoneTokenReport(mContext, language, os, phoneToken);
        command.getParam().state = 2;

        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(TokenReportEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 83) {
            stopRequest(reSerial);
            unregisterEvent(this);
            int result = event.getResult();
            onTokenReportResult(result);
        } else {
            DebugLog.getComm().error("Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected final void onAsyncException(String tag, long serial, int result) {
        TokenReportEvent event = new TokenReportEvent(83, serial, result);
        EventBus.getDefault().post(event);
    }

    public abstract void onTokenReportResult(int result);

}
