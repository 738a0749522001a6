/*
 * Keeps one shared manager that loads security and common messages for a family through a single
 * UserMessageModel and passes the lists to listeners. Each load first works out a sequence cursor
 * from local storage: for security messages the larger of the newest stored message's sequence and
 * a number saved in SharedPrefs under the family id; for common messages the newest stored message
 * for the user and family. Both loads share the loader and call stopQuery first, so starting one
 * stops the other's query. Results come back through onResultReturn; result 0 passes both lists to
 * onSuccess and any other code goes to onFailure.
 */
package com.zenlavex.homemate.model.message;

import android.content.Context;

import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.MessageManager;
import com.zenlavex.homemate.dao.MessageSecurityDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.QueryUserMessageEvent;
import com.zenlavex.homemate.model.UserMessageModel;

import java.util.List;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 用户消息管理器
 */
public class UserMessageManager implements EventDataListener {

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static UserMessageManager instance;
    private Context context;
    private UserMessageModel loader;
    /**
     * Shared DAO instance from MessageManager, whereas the security DAO is created here.
     */
    private MessageManager commonDao;//常规消息
    private MessageSecurityDao securityDao;//安防消息
    private ConcurrentHashSet<UserMessageListener> listeners = new ConcurrentHashSet<>();
    private String userId;

    private UserMessageManager(Context context) {
        this.context = context;
        // Registers itself with the loader so that every query result comes back through
        // onResultReturn.
        loader = new UserMessageModel(context);
        loader.setEventDataListener(this);
        securityDao = new MessageSecurityDao();
        commonDao = MessageManager.getInstance();
    }

    /**
     * 注意：如果实例参数为Activity，UserMessageManager不会被释放掉，造成Activity无法被释放
     *
     * @param context 上下文参数
     * @return UserMessageManager实例
     */
    public static UserMessageManager getInstance(Context context) {
        if (instance == null) {
            // The lock is an interned string literal, so any code locking the same text shares
            // this monitor.
            synchronized ("QueryUserMessageLock") {
                if (instance == null) {
                    // The first caller's context is kept; contexts passed on later calls are
                    // ignored.
                    instance = new UserMessageManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载安防消息
     *
     * @param familyId 加载该家庭的安防消息
     */
    public void loadSecurityMessages(String familyId) {
        loader.stopQuery();
        final MessageSecurity messageSecurity = securityDao.getLatestMessage(familyId);
        // The family id itself is the preference key; -1 is returned when nothing is saved.
        int sharedSequence = SharedPrefs.getIntOrDefault(familyId, -1);
        final int sequence;
        // For example, a stored message at 120 with 100 saved sends 120. No stored message with
        // 100 saved sends 100. A stored message at or below the saved sequence sends the saved one.
        // With nothing stored or saved, -1 is sent.
        if (messageSecurity != null && messageSecurity.getSequence() > sharedSequence) {
            sequence = messageSecurity.getSequence();
        } else if (sharedSequence != -1) {
            sequence = sharedSequence;
        } else {
            sequence = -1;
        }
        DebugLog.getCommAlt().debug("familyId:" + familyId + ",requestSequence:" + sequence);
        // Security queries pass an empty string as the second argument where common queries pass
        // "-1".
        loader.queryMessage(familyId, "", "messageSecurity", -1, sequence, 20);
    }

    /**
     * 加载通用消息
     *
     * @param userId     用户id
     * @param familyId   家庭id
     */
    public void loadCommonMessages(String userId, String familyId) {
        // Stored before the query so the manager holds the user of the latest common load.
        this.userId = userId;
        loader.stopQuery();
        // The newest stored common message for this user and family sets the cursor; with none
        // stored the cursor is -1, so for example a stored message at sequence 42 sends 42.
        final MessageCommon messageCommon = commonDao.getLatestMessage(userId, familyId);
        final int sequence;
        if (messageCommon != null) {
            sequence = messageCommon.getSequence();
        } else {
            sequence = -1;
        }
        DebugLog.getUserLogger().debug("userId:" + userId + ",sequence:" + sequence);
        loader.queryMessage(familyId, String.valueOf(-1), "messageCommon", -1, sequence, 20);
    }

    @Override
    public final void onResultReturn(BaseEvent baseEvent) {
        // Every result is logged, including events of other types that are then ignored.
        DebugLog.getCommAlt().debug(baseEvent);
        if (baseEvent instanceof QueryUserMessageEvent) {
            QueryUserMessageEvent queryUserMessageEvent = (QueryUserMessageEvent) baseEvent;
            final int result = queryUserMessageEvent.getResult();
            if (result == 0) {
                // Both lists are handed over together, whichever load produced the event, so
                // listeners must cope with either list being empty or null.
                notifySuccess(queryUserMessageEvent.getMessageSecurityList(), queryUserMessageEvent.getMessageCommonList());
            } else {
                notifyFailure(result);
            }
        }
    }

    /**
     * Null is ignored, and the set keeps one entry per listener.
     */
    public void addListener(UserMessageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserMessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifySuccess(List<MessageSecurity> messageSecurityList, List<MessageCommon> messageCommonList) {
        // With no listeners the result is dropped; it is not kept for listeners added later.
        if (listeners == null || listeners.isEmpty()) return;
        for (UserMessageListener listener : listeners) {
            if (listener != null) {
                listener.onSuccess(messageSecurityList, messageCommonList);
            }
        }
    }

    private void notifyFailure(int result) {
        if (listeners == null || listeners.isEmpty()) return;
        for (UserMessageListener listener : listeners) {
            if (listener != null) {
                listener.onFailure(result);
            }
        }
    }

    /**
     * onSuccess gets the security list first, then the common list; onFailure gets the non-zero
     * result code unchanged.
     */
    public interface UserMessageListener {

        void onSuccess(List<MessageSecurity> messageSecurityList, List<MessageCommon> messageCommonList);

        void onFailure(int result);
    }
}
