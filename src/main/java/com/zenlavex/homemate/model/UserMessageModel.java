/*
 * Queries the user messages of a family, saves the returned security and common messages locally,
 * and tells the home view to refresh when any came back. sendQueryMessage builds and sends the
 * command, and queryMessage converts a text type first. The reply arrives on the main thread. Once
 * its serial is accepted, it stops the request, unregisters the model, saves the lists on result 0
 * and then passes the event to the listener. Failures are posted as an event with cmd 172 that
 * follows the same path.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.MessageSecurityDao;
import com.zenlavex.homemate.dao.MessageManager;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.QueryUserMessageEvent;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 查询用户消息模块。
 */
public class UserMessageModel extends BaseRequest {

    public UserMessageModel(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * 发送查询消息指令。
     * <p>endTime不会带入请求，请求中的结束时间始终为空。</p>
     * @param familyId  家庭Id
     * @param uid       设备UID
     * @param type      消息类型
     * @param startTime 查询开始时间
     * @param endTime   查询结束时间
     * @param pageIndex 页码
     * @return 发送的指令
     */
    public Command sendQueryMessage(String familyId, String uid, int type, String startTime, String endTime, int pageIndex,
                                    int pageStartId, int pageFlag) {
        // The factory gets pageStartId before pageIndex, the reverse of this method's parameter
        // order.
        Command command = RequestFactory.createUserMessageRequest(mContext, familyId, uid, "" + type, startTime, null,
                pageStartId, pageIndex, pageFlag);
        doRequestAsync(mContext, this, command);
        return command;
    }

    public void queryMessage(String familyId, String type, String startTime, int pageStartId, int pageIndex, int pageFlag) {
        // A type that is empty or not a number leaves the type at 0: "5" sends 5, and "abc" sends
        // 0 with a warning.
        int messageType = 0;
        if (!TextUtils.isEmpty(type)) {
            try {
                messageType = Integer.valueOf(type);
            } catch (NumberFormatException e) {
                DebugLog.getCommAlt().warn(e);
            }
        }
        sendQueryMessage(familyId, null, messageType, startTime, null, pageIndex, pageStartId, pageFlag);
    }

    public final void onEventMainThread(QueryUserMessageEvent queryUserMessageEvent) {
        final long serial = queryUserMessageEvent.getSerial();
        // Any accepted serial is handled; the cmd is not checked here.
        if (needProcess(serial)) {
            stopRequest(serial);
            unregisterEvent(this);
            final int result = queryUserMessageEvent.getResult();
            if (result == 0) {
                final List<MessageSecurity> securityMessageList = queryUserMessageEvent.getMessageSecurityList();
                if (securityMessageList != null) {//保存安防消息
                    MessageSecurityDao manager = new MessageSecurityDao();
                    manager.save(securityMessageList);
                }
                final List<MessageCommon> messageCommonList = queryUserMessageEvent.getMessageCommonList();
                if (messageCommonList != null) {//保存普通消息
                    MessageManager messageManager = MessageManager.getInstance();
                    messageManager.save(messageCommonList);
                }
                // The refresh event with value 3 is posted only when at least one of the lists has
                // entries.
                if (CollectionUtil.isNotEmpty(messageCommonList) || CollectionUtil.isNotEmpty(securityMessageList)) {
                    EventBus.getDefault().post(new HomeViewRefreshEvent(3));
                }
            }
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(queryUserMessageEvent);
            }
        }
    }


    public void stopQuery() {
        stopProcessResult();
    }

    @Override
    protected void onAsyncException(String uid, long serial, int errorCode) {
        // A failure posts cmd 172 with no lists, so the handler skips saving and only notifies the
        // listener.
        EventBus.getDefault().post(new
                QueryUserMessageEvent(172, serial, errorCode));
    }
}
