package com.zenlavex.homemate.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlavex.homemate.bo.AppSetting;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * Base Application: keeps the process-wide context, the loaded AppSetting and the Volley queue.
 */
public class ViHomeApplication extends Application {

    public static Context context;

    /**
     * The AppSetting row of this app (third-party keys, switches), loaded by the subclass.
     */
    public static AppSetting sAppSetting;

    private static ViHomeApplication instance;

    private RequestQueue requestQueue;

    /**
     * True once the user has passed the launch screen in this process.
     */
    private boolean isActive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        DebugLog.setAppContext(context);
        SharedPrefs.setContext(context);
    }

    public static ViHomeApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * True in the app's main process (named after the package); remote service processes return false.
     */
    public boolean isHomeMateProcess() {
        String processName = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return processName == null || processName.equals(getPackageName());
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
