package com.zenlavex.homemate.permission;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * Logs an error of a Dexter permission request (for instance a request made while another runs).
 */
public class PermissionErrorListener implements PermissionRequestErrorListener {
    @Override
    public void onError(DexterError error) {
        DebugLog.getCommAlt().error("permission request error:" + error);
    }
}
