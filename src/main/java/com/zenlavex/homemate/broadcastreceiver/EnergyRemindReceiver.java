package com.zenlavex.homemate.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.service.EnergyRemindAlarms;

/**
 * Fires at the start and at the end of the energy-saving reminder period: the screens showing the
 * reminder are refreshed and the alarm for the other end of the period is set.
 */
public class EnergyRemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isStart = Boolean.parseBoolean(intent.getStringExtra("isStart"));
        ViewEvent.postViewEvent("messagePush");
        EnergyRemindAlarms.setEnergyRemindAlarm(context.getApplicationContext(), !isStart);
    }
}
