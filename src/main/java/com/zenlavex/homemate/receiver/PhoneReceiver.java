/*
 * Reacts to phone-state broadcasts by registering a call-state listener that toggles
 * SoundPlayer.enabled. Sound is turned off while a call rings or is active, and back on when the
 * line goes idle. Outgoing-call broadcasts are ignored, and every other action registers the
 * listener with TelephonyManager.
 */
package com.zenlavex.homemate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SoundPlayer;

public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            //拨出去电话
        } else {
            //来电去电
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The registration outlasts onReceive. Later state changes arrive on
            // phoneStateListener, not through this method.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * This is an instance field, so each receiver instance registers its own listener object.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    SoundPlayer.enabled = true;
                    DebugLog.getCall().info("挂断");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    SoundPlayer.enabled = false;
                    DebugLog.getCall().info("接听");
                    break;
                // While ringing, playback is also released rather than just muted. Any running
                // vibration is cancelled through the application context.
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.getCall().info("来电");
                    SoundPlayer.enabled = false;
                    SoundPlayer.getInstance().release();
                    Vibrator vibrator = (Vibrator) ViHomeApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                    break;
                // Any other state re-enables sound.
                default:
                    SoundPlayer.enabled = true;
                    break;

            }
        }
    };


}
