package com.zenlavex.homemate.device.danale.timeview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.device.danale.secondstage.CloudRecordThumbListener;

/**
 * Receives com.danale.video.ACTION_UPDATE_RECORD_THUMB (extra "msgId") and tells the listener that
 * the recording's preview picture of that alarm message is ready.
 */
public class DanaleLoadImageReceiver extends BroadcastReceiver {
    private final CloudRecordThumbListener listener;

    public DanaleLoadImageReceiver(CloudRecordThumbListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.showThumbForMsg(intent.getStringExtra("msgId"));
    }
}
