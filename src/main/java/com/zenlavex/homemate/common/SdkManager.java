/*
 * Eagerly created singleton that starts the EZOpen and Danale video SDKs, skipping each one that
 * already reports itself initialized. initDanale also records its success in DanaleInitPrefs,
 * which the application reads on later launches to set Danale up again early.
 */
package com.zenlavex.homemate.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.danale.cloud.DanaleCloudModule;
import com.danale.cloud.activity.base.BaseActivity.OnBaseActivityCallback;
import com.danale.cloud.constant.SupportType;
import com.danale.video.comm.entity.ApiType;
import com.danale.video.jni.DanaDevSession;
import com.danale.video.sdk.Danale;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.util.DanaleInitPrefs;
import com.videogo.openapi.EZOpenSDK;

/**
 * Description:管理Sdk
 */
public class SdkManager {

    private static SdkManager instance = new SdkManager();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void initEzOpen(Application application) {
        if (!isEzOpenInitialized()) {
            EZOpenSDK.initLib(application, AppConfig.ezAppKey, "");
        }
    }

    public void initDanale(Context context) {
        if (!isDanaleInitialized()) {
            DebugLog.getSdkLog().info("--Danale SDK init--");
            // Order matters here. The core SDK starts before the cloud module, which is then given
            // its file folder and the IPCAM support type. The flag is written last, so it is set
            // only if none of these calls threw.
            DanaDevSession.setDebug(false);
            Danale.initialize(context, ApiType.VIDEO, "YOUR_DANALE_APP_ID");
            DanaleCloudModule.init(context, createDanaleCallback(), ApiType.VIDEO, "YOUR_DANALE_APP_ID");
            DanaleCloudModule.setFileMainDir("HomeMate");
            DanaleCloudModule.getInstance().supportType = SupportType.IPCAM;
            DanaleInitPrefs.markInitialized();
        }
    }

    /**
     * Every callback is a no-op, so activity events reported by the cloud module are ignored.
     */
    private OnBaseActivityCallback createDanaleCallback() {
        return new OnBaseActivityCallback() {
            @Override
            public void onResumeCallback(Activity activity) {

            }

            @Override
            public void onPauseCallback(Activity activity) {

            }

            @Override
            public void onStopCallback(Activity activity) {

            }

            @Override
            public void onDestroyCallback(Activity activity) {

            }

            @Override
            public void onCreateCallback(Activity activity) {

            }
        };
    }

    public boolean isDanaleInitialized() {
        // Any exception from the lookup counts as not initialized, so callers go on to initialize.
        try {
            return Danale.getContext() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isEzOpenInitialized() {
        // Same rule as isDanaleInitialized: an exception means the SDK is treated as not set up.
        try {
            return EZOpenSDK.getInstance() != null;
        } catch (Exception e) {
            return false;
        }
    }
}
