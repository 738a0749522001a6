/*
 * Turns a raw push message into the typed message class for its info type, then copies the raw
 * message into that object and has it process its data. Several info types can share one class,
 * and any type not listed falls to the default branch, which keeps the input object. For the
 * default branch, the input gets setPushMsg on itself and then processData. The returned object is
 * what callers go on to use.
 */
package com.zenlavex.homemate.model.push;

import com.zenlavex.homemate.bo.infopush.CommonInfoPushMsg;
import com.zenlavex.homemate.bo.infopush.InfoPushHubUpdateMsg;
import com.zenlavex.homemate.bo.infopush.SetLocationAutomationMsg;
import com.zenlavex.homemate.model.family.FamilyAuthorityChangedPushMsg;
import com.zenlavex.homemate.model.family.FamilyDeletedPushMsg;
import com.zenlavex.homemate.model.family.FamilyInvitePushMsg;
import com.zenlavex.homemate.model.family.FamilyInviteResponsePushMsg;

/**
 * 构造具体信息推送Message
 */
public class InfoPushMsgFactory {

    /**
     * 构造具体消息
     */
    public static InfoPushMsg createTypedMessage(InfoPushMsg infoPushMsg) {
        // Starts as the input, so an unlisted info type returns the same object instead of a new
        // one.
        InfoPushMsg msg = infoPushMsg;
        switch (infoPushMsg.getInfoType()) {
            case 14:
            case 15:
            case 20:
            case 25:
            case 30:
            case 45:
            case 51:
                // These seven info types share one generic message class.
                msg = new CommonInfoPushMsg();
                break;


            case 17:
                msg = new InfoPushCameraAlarm();
                break;
            case 19:
                msg = new InfoPushGasAlarm();
                break;


            case 22:
                msg = new InfoPushEnergySavingRemind();
                break;

            case 24:
                msg = new InfoPushSecurityTiming();
                break;


            // Each pair of types here maps to one family message class, such as an invite and its
            // counterpart type.
            case 31:
            case 35:
                msg = new FamilyInvitePushMsg();
                break;
            case 32:
            case 36:
                msg = new FamilyInviteResponsePushMsg();
                break;
            case 33:
            case 34:
                msg = new FamilyDeletedPushMsg();
                break;

            case 38:
                msg = new FamilyAuthorityChangedPushMsg();
                break;
            case 16:
                msg = new InfoPushHubUpdateMsg();
                break;
            case 49:
                msg = new AlarmConfirmInfoPushMsg();
                break;
            case 53:
                msg = new SetLocationAutomationMsg();
                break;
            default:
                break;
        }
        // setPushMsg runs before processData, so the typed object already holds the raw message
        // when it processes its data.
        if (msg != null) {
            msg.setPushMsg(infoPushMsg);
            msg.processData();
        }
        return msg;
    }
}
