/*
 * Receives the item count that DeviceDiagnosisAdapter reports on every getCount call.
 */
package com.zenlavex.homemate.device.manage;

public interface CountListener {
    void onCountChanged(int count);
}
