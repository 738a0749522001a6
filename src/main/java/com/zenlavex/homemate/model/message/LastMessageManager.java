/*
 * Keeps one shared manager that fetches the newest messages for a family and passes the outcome to
 * registered listeners. loadLatestMessages stops the shared loader's current query, reads the
 * family's last stored time from MessageLastDao and asks QueryLastMessageModel for messages after
 * that time. The model reports back through onResultReturn, which sends result 0 to every
 * listener's onSuccess and any other code to onLatestMessagesFailure. Listeners sit in a
 * concurrent set, so each is held once, and a result that arrives with no listeners is dropped,
 * not kept.
 */
package com.zenlavex.homemate.model.message;

import android.content.Context;

import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.bo.MessageLast;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.MessageLastDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.QueryLastMessageEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.QueryLastMessageModel;

import java.util.List;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 最后一条消息管理器
 */
public class LastMessageManager implements EventDataListener {

    /**
     * Created lazily by the first getInstance call and never cleared, not even by release.
     */
    private static LastMessageManager instance;
    private Context context;
    private QueryLastMessageModel loader;
    private MessageLastDao timeDao;
    private ConcurrentHashSet<LastMessageListener> listeners = new ConcurrentHashSet<>();

    /**
     * Registers itself with the loader so that query results come back through onResultReturn.
     */
    private LastMessageManager(Context context) {
        this.context = context;
        loader = new QueryLastMessageModel(context);
        loader.setEventDataListener(this);
        timeDao = new MessageLastDao();
    }

    /**
     * 注意：如果实例参数为Activity，LastMessageManager不会被释放掉，造成Activity无法被释放
     *
     * @param context 上下文参数
     * @return LastMessageManager实例
     */
    public static LastMessageManager getInstance(Context context) {
        if (instance == null) {
            // The lock is a string literal; literals are interned, so any other code locking the
            // same text shares this monitor.
            synchronized ("queryLatestMessageLock") {
                if (instance == null) {
                    // The first caller's context is kept for the life of the process; contexts
                    // passed on later calls are ignored.
                    instance = new LastMessageManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载最新的消息。消息的最新消息时间到服务器进行查询。
     *
     * @param familyId 要查询的家庭id
     * @see MessageLastDao
     */
    public void loadLatestMessages(String familyId) {
        loader.stopQuery();
        // The stored time for this family is sent as the lower bound of the server query.
        final long lastTime = timeDao.getLastTime(familyId);
        DebugLog.getCommAlt().debug("familyId:" + familyId + ",lastTime:" + lastTime);
        loader.queryLastMessage(familyId, lastTime);
    }

    /**
     * Stops the loader's requests and drops all listeners, but the instance stays; a later
     * getInstance returns this same object with no listeners.
     */
    public void release() {
        BaseRequest.stopRequests(loader);
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public final void onResultReturn(BaseEvent baseEvent) {
        DebugLog.getCommAlt().debug(baseEvent);
        // Events of any other type are only logged.
        if (baseEvent instanceof QueryLastMessageEvent) {
            QueryLastMessageEvent queryLastMessageEvent = (QueryLastMessageEvent) baseEvent;
            final int result = queryLastMessageEvent.getResult();
            // Only result 0 counts as success. Any other code is handed unchanged to onLatestMessagesFailure.
            if (result == 0) {
                notifyLatestMessages(queryLastMessageEvent.getMessageList());
            } else {
                notifyLatestFailure(result);
            }
        }
    }

    public interface LastMessageListener {
        void onSuccess(List<MessageLast> latestMessage);

        void onLatestMessagesFailure(int result);
    }

    /**
     * Null is ignored, and adding the same listener twice keeps one entry.
     */
    public void addListener(LastMessageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(LastMessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyLatestMessages(List<MessageLast> latestMessages) {
        // With no listeners the result is dropped; a listener added later will not see it.
        if (listeners == null || listeners.isEmpty()) return;
        for (LastMessageListener listener : listeners) {
            if (listener != null) {
                listener.onSuccess(latestMessages);
            }
        }
    }

    private void notifyLatestFailure(int result) {
        if (listeners == null || listeners.isEmpty()) return;
        for (LastMessageListener listener : listeners) {
            if (listener != null) {
                listener.onLatestMessagesFailure(result);
            }
        }
    }
}
