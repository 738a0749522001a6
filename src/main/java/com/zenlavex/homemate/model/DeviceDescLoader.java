package com.zenlavex.homemate.model;

import android.content.Context;

/**
 * Downloads the device descriptions (deviceDesc, deviceLanguage, qrCode rows) changed since
 * lastUpdateTime and stores them, then reports through onLoadResult.
 */
public abstract class DeviceDescLoader {

    private final Context context;

    public DeviceDescLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract void onLoadResult(int result, String serverVersionCode);

    /**
     * Loads on the calling thread (callers run it off the main thread).
     */
    public void load(String source, long lastUpdateTime) {
        AppSettingLoader loader = new AppSettingLoader();
        int result = loader.loadTables(context, "http://api.example/getDeviceDesc?source=" + AppSettingLoader.encode(source)
                + "&lastUpdateTime=" + lastUpdateTime);
        onLoadResult(result, null);
    }
}
