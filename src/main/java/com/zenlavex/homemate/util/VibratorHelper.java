/*
 * Plays alarm sound and vibration for alarm pushes according to the user's per-family push
 * settings, and cancels that vibration later. handleAlarmPush keeps the Context in a static field
 * so that a later cancelVibrator can fetch the vibrator service again. Both methods lock on the
 * class.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.os.Vibrator;

import com.zenlavex.homemate.bo.InfoPushPropertyReportInfo;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.model.push.InfoPushCameraAlarm;
import com.zenlavex.homemate.model.push.InfoPushMsg;

/**
 * 针对手机震动（警报）处理的业务帮助类
 */
public class VibratorHelper {
    private static Vibrator vibrator;

    private static Context appContext;

    /*判断Msg是否是告警消息*/
    private static boolean isAlarmMessage(InfoPushMsg infoPush) {
        // Only a property report with a non-zero isAlarm, or a camera alarm, counts as an alarm.
        // Null counts as not an alarm.
        boolean isAlarm = false;
        if (infoPush != null && infoPush instanceof InfoPushPropertyReportInfo) {//判断是属性的告警信息
            InfoPushPropertyReportInfo infoPro = (InfoPushPropertyReportInfo) infoPush;
            DebugLog.getPushLog().info("infoPro.getIsAlarm = " + infoPro.getIsAlarm());
            if (infoPro != null && infoPro.getIsAlarm() != 0) {
                isAlarm = true;
            }
        } else if (infoPush != null && infoPush instanceof InfoPushCameraAlarm) {//判断是摄像头的告警信息
            isAlarm = true;
        }
        return isAlarm;
    }

    /**
     * 根据推送信息处理警报信息
     */
    public synchronized static boolean handleAlarmPush(Context context, InfoPushMsg infoPush) {

        // Returns false only for alarm pushes, which are played here.
        boolean isSendNotification = true;

        appContext = context;

        if (isAlarmMessage(infoPush)) {
            boolean isVibrate = false;

            MessagePush pushAlarmVibrate = new MessagePushDao().getMessagePush(infoPush.getUserId(),
                    infoPush.getFamilyId(), 22);
            MessagePush pushAlarmSound = new MessagePushDao
                    ().getMessagePush(infoPush.getUserId(), infoPush.getFamilyId(), 18);
            if (pushAlarmVibrate != null) {
                // isVibrate is true when the type 22 setting's isPush is 1. It decides whether the
                // player vibrates and whether the pattern below loops.
                isVibrate = pushAlarmVibrate.getIsPush() == 1;
            }

            // The sound id is the type 18 setting's isPush when that is above 1, and 2 otherwise.
            // For example, isPush 3 gives 3, while 1, 0 or a missing setting give 2.
            int soundId = pushAlarmSound != null ? (pushAlarmSound.getIsPush()
                    > 1 ? pushAlarmSound.getIsPush() :
                    2) : 2;
            SoundPlayer.getInstance().playAlarm(soundId, isVibrate);

            MessagePush pushAlarm = new MessagePushDao
                    ().getMessagePush(infoPush.getUserId(), infoPush.getFamilyId(), 20);

            // Vibrates when the type 20 setting is missing or its isPush is 0, and only if
            // SoundPlayer.enabled is set.
            if (pushAlarm != null && pushAlarm.getIsPush() == 0 || pushAlarm == null) {
                if (SoundPlayer.enabled) {
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {100, 400, 100, 400, 100, 400};   // 停止 开启 停止 开启
                    vibrator.vibrate(pattern, isVibrate ? 0 : -1);           // 0 循环震动，-1 只震动一次
                }
            }

            isSendNotification = false;
        }
        return isSendNotification;
    }

    public synchronized static void cancelVibrator() {
        // Before any alarm, appContext is null and so is vibrator, so only the log line runs.
        if (appContext != null) {
            vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            DebugLog.getVibrateLog().info("vibrator cancle");
            vibrator.cancel();
        } else {
            DebugLog.getVibrateLog().info("vibrator is null");
        }
    }
}
