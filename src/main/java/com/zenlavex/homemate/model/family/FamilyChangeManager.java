/*
 * Fans out family-list changes to registered listeners. notifyFamilyChanged posts a
 * FamilyChangedEvent on EventBus. The singleton registers itself on the bus when first created and
 * receives that event on the main thread. It then loads that user's families from the local
 * database once and hands the same list to every listener. getInstance must have been called
 * before a notification is posted, otherwise this manager does not receive the event.
 */
package com.zenlavex.homemate.model.family;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 家庭变化管理器,负责通知家庭列表改变.
 */
public class FamilyChangeManager {

    /**
     * A concurrent set lets listeners be added or removed while dispatch iterates, and registering
     * the same listener twice keeps one entry.
     */
    private ConcurrentHashSet<OnFamilyChangedListener> listeners = new ConcurrentHashSet<>();

    private static FamilyChangeManager instance;

    private FamilyChangeManager() {
        try {
            // A registration failure is logged and swallowed, leaving an instance that never
            // receives FamilyChangedEvent.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    public static final FamilyChangeManager getInstance() {
        if (instance == null) {
            instance = new FamilyChangeManager();
        }

        return instance;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FamilyChangedEvent event) {
        String userId = event.getUserId();
        DebugLog.getCommAlt().debug("userId:" + userId + ",mOnFamilyChangedListeners:" + listeners);
        if (CollectionUtil.isNotEmpty(listeners)) {
            // The database query runs only when at least one listener exists, and once per event
            // rather than once per listener.
            List<Family> families = FamilyDao.getInstance().findByUserId(userId);
            for (OnFamilyChangedListener onFamilyChangedListener : listeners) {
                onFamilyChangedListener.onFamilyListChanged(families);
            }
        }
    }

    /**
     * 注册家庭变化监听器
     */
    public void addListener(OnFamilyChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 取消家庭变化监听器
     */
    public void removeListener(OnFamilyChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知家庭变化
     */
    public static void notifyFamilyChanged(String userId) {
        // A null or empty user id is dropped, so no event is posted and no listener is called.
        if (!TextUtils.isEmpty(userId)) {
            EventBus.getDefault().post(new FamilyChangedEvent(userId));
        }
    }

    public interface OnFamilyChangedListener {
        void onFamilyListChanged(List<Family> families);
    }
}
