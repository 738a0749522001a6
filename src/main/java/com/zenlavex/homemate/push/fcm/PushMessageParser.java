/*
 * Turns a pass-through push payload string into an InfoPushMsg tagged with the current family id,
 * and can hand it to InfoPushHandler. A single eagerly created instance is shared, and it holds no
 * state of its own. parseAndSave runs parseMessage first and calls the handler only when the parse
 * result is non-null.
 */
package com.zenlavex.homemate.push.fcm;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.AuthorityParser;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.push.InfoPushHandler;
import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static PushMessageParser instance = new PushMessageParser();

    public static PushMessageParser getInstance() {
        return instance;
    }

    /**
     * 解析收到的推送透传消息.
     *
     * @param context 上下文
     * @param msg     消息
     * @return 解析得到的InfoPushMsg, 解析失败返回null.
     */
    public InfoPushMsg parseMessage(Context context, String msg) {
        InfoPushMsg infoPushMsg = null;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            infoPushMsg = AuthorityParser.parseInfoPushMsg(context, jsonObject);
            // The family id is read at parse time. A message is tagged with whichever family is
            // current when it arrives.
            String curFamilyId = FamilyManager.getCurrentFamilyId();
            DebugLog.getCommAlt().debug("curFamilyId:" + curFamilyId);
            infoPushMsg.setCurFamilyId(curFamilyId);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
            infoPushMsg = null;
        }
        return infoPushMsg;
    }

    /**
     * 解析推送过来的透传消息并交给推送处理器处理.
     *
     * @param context context.
     * @param msg     msg.
     * @return 处理后返回的InfoPushMsg对象.
     */
    public InfoPushMsg parseAndSave(Context context, String msg) {
        InfoPushMsg inforPushMsg = parseMessage(context, msg);
        if (inforPushMsg != null) {
            // The handler's return value replaces the parsed object, so callers get whatever the
            // handler produces.
            return InfoPushHandler.getInstance(context).handlePush(inforPushMsg);
        }
        return inforPushMsg;
    }

}
