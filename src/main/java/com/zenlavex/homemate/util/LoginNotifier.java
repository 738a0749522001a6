/*
 * Sends login and data-loading requests as intents. startLoginService starts ViCenterService
 * directly, while the other senders post local broadcasts through BroadcastSender. Each broadcast
 * uses an action string and extra keys that a receiver must read under exactly the same names. The
 * senders that read ViHomeApplication.getAppContext() check it for null and log instead of
 * sending, except sendLoadParam, which sends without that check. The family single-table helpers
 * build a LoadParam and pass it on to sendLoadParam.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.service.ViCenterService;

/**
 * 用于发出登录相关的通知信息
 *
 */
public class LoginNotifier {

    /**
     * 重新加载数据
     */
    public static void resetLoad(Context context) {
        // The LoadTableManager is cleared first and DataLoader is reset after it; both singletons
        // are looked up with the same context that was passed in.
        LoadTableManager.getInstance(context).clear();
        DataLoader.getInstance(context).reset();
    }


    /**
     * 启动viCenter服务进行登录
     *
     * @param loginParam   登录参数
     * @param intentSource 跳转来源
     */
    public static void startLoginService(Context context, LoginParam loginParam, String intentSource) {
        DebugLog.getComm().debug("loginParam:" + loginParam + ",intentSource:" + intentSource);
        if (context != null) {
            final Intent intent = new Intent(context, ViCenterService.class);
            // The extra keys, including the spelling intentSourcce, must match those read on the
            // receiving side character for character; renaming one here alone would stop that
            // value from arriving.
            intent.putExtra("login", true);
            intent.putExtra("loginConfig", loginParam);
            // A null or empty intentSource is left out of the intent rather than sent as an empty
            // extra.
            if (!TextUtils.isEmpty(intentSource)) {
                intent.putExtra("intentSourcce", intentSource);
            }
            // A null context skips building the intent, so nothing is started after the debug log.
            ServiceStarter.startServiceSafely(context, intent);
        }
    }

    /**
     * 通知viCenter自动登录
     */
    public static void sendAutoLoginNotice(Context context) {
        DebugLog.getComm().debug("noticeAutoLogin()");
        if (context != null) {
            // Auto-login is signalled by the Login365 action alone, with no extras.
            BroadcastSender.sendLocalBroadcast(context, new Intent("Login365"));
        }
    }

    /**
     * 通知viCenter不自动登录
     */
    public static void sendCancelLoginNotice(Context context) {
        DebugLog.getComm().warn("noticeCancelLogin()");
        if (context != null) {
            // viCenter_action is shared by cancel and both message queries; these senders differ
            // only in their extras: cancelLogin365, queryLatestMessage or queryUserMessageType.
            final Intent intent = new Intent("viCenter_action");
            intent.putExtra("cancelLogin365", true);
            BroadcastSender.sendLocalBroadcast(context, intent);
        }
    }

    /**
     * 通知云端加载数据
     *
     * @see #sendLoadParamIfOnline(LoadParam)
     * @see #sendLoadServerParam
     */
    public static void sendLoadParam(final LoadParam param) {
        DebugLog.getComm().debug("Notice load " + param + " data.");
        // The application context is used here without a null check.
        final Context context = ViHomeApplication.getAppContext();
        // The action here is the literal tableName, which differs from the LOAD_DATA action used
        // by sendLoadParamIfOnline and sendLoadServerParam.
        final Intent intent = new Intent("tableName");
        intent.putExtra("loadParam", param);
        BroadcastSender.sendLocalBroadcast(context, intent);
    }

    /**
     * 上报加载云端数据需要携带的参数.
     */
    public static void sendLoadParamIfOnline(final LoadParam param) {
        final Context context = ViHomeApplication.getAppContext();
        if (context != null) {
            // The only condition checked is a non-null context; no network state is read here.
            final Intent intent = new Intent("LOAD_DATA");
            intent.putExtra("loadParam", param);
            BroadcastSender.sendLocalBroadcast(context, intent);
        } else {
            DebugLog.getComm().error("noticeLoadServerData()-context: is null or NetWork error");
        }
    }

    /**
     * 上报服务器取数据需要携带的参数
     */
    public static void sendLoadServerParam() {
        final Context context = ViHomeApplication.getAppContext();
        if (context != null) {
            final Intent intent = new Intent("LOAD_DATA");
            // The parameter is built from the context by LoadParam.getLoadServerParam rather than
            // passed in by the caller.
            final LoadParam param = LoadParam.getLoadServerParam(context);
            intent.putExtra("loadParam", param);
            BroadcastSender.sendLocalBroadcast(context, intent);
        } else {
            DebugLog.getComm().error("context: is null");
        }
    }

    public static LoadParam buildFamilySingleTableParam(String familyId, String dateString) {
        // This reads the static ViHomeApplication.context field, not getAppContext(), to build the
        // parameter.
        return LoadParam.getLoadFamilySingleTableParam(ViHomeApplication.context, familyId, dateString);
    }

    public static void sendFamilySingleTable(String familyId, String dateString) {
        sendLoadParam(buildFamilySingleTableParam(familyId, dateString));
    }

    /**
     * 请求消息
     *
     * @param familyId
     */
    public static void sendQueryLatestMessage(String familyId) {
        final Context context = ViHomeApplication.getAppContext();
        if (context != null) {
            final Intent intent = new Intent("viCenter_action");
            intent.putExtra("queryLatestMessage", true);
            // familyId is passed through as given, including a null value.
            intent.putExtra("familyId", familyId);
            BroadcastSender.sendLocalBroadcast(context, intent);
        } else {
            DebugLog.getComm().error("queryLatestMessages()-context: is null or NetWork error");
        }
    }

    /**
     * 按类型请求用户消息
     */
    public static void sendQueryUserMessage(int type, String familyId) {
        final Context context = ViHomeApplication.getAppContext();
        if (context != null) {
            final Intent intent = new Intent("viCenter_action");
            // The type travels as an int extra, and the presence of the queryUserMessageType key
            // is what marks this request.
            intent.putExtra("queryUserMessageType", type);
            intent.putExtra("familyId", familyId);
            BroadcastSender.sendLocalBroadcast(context, intent);
        } else {
            DebugLog.getComm().error("queryLatestMessages()-context: is null or NetWork error");
        }
    }
}
