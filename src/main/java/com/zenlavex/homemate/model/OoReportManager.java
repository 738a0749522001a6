/*
 * Process-wide receiver for OOReportEvent. A single lazily created instance subscribes to the
 * event bus, acknowledges every report through returnResult with the report's serial, and then
 * passes the event to each registered OoReportListener. Listeners live in a HashSet guarded by
 * synchronized(this), so adding the same listener twice keeps one entry, and the call order is
 * unspecified.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.model.base.BaseRequestModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OoReportManager extends BaseRequestModel {

    /**
     * OO上报事件监听器
     */
    public interface OoReportListener {
        void onOoReport(OOReportEvent event);
    }

    private static OoReportManager instance;
    private Set<Object> registeredObjects = new HashSet<>();
    private Set<OoReportListener> listeners = new HashSet<>();

    private OoReportManager(Context context) {
        // The first getInstance call must supply a context unless mContext already holds one.
        // Otherwise construction fails with a NullPointerException.
        if (null == context && null == mContext) {
            throw new NullPointerException("Context is null.Please call getInstance(Context context) first.");
        }
        if (context != null) {
            mContext = context;
        }
        registerEvent(this);
    }


    public static OoReportManager getInstance(Context context) {
        return ensureInstance(context);
    }

    /**
     * The unsynchronized check keeps later calls lock-free. createInstance re-checks under the
     * class lock, so two racing first calls still build one instance. A context passed after the
     * instance exists is ignored, and setContext replaces it.
     */
    private static OoReportManager ensureInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new OoReportManager(context);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void addListener(OoReportListener listener) {
        if (listener != null) {
            synchronized (this) {
                listeners.add(listener);
            }
            registerEvent(this);
        }
    }

    public void removeListener(OoReportListener listener) {
        if (listener != null) {
            synchronized (this) {
                listeners.remove(listener);
            }
        }
    }

    public final void onEventMainThread(OOReportEvent event) {
        DebugLog.getComm().debug("onEventMainThread()-event:" + event);
        final long serial = event.getSerial();
        //return result
        returnResult(event.getUid(), 53, serial, 0);
        notifyListeners(event);
    }

    private void notifyListeners(OOReportEvent event) {
        synchronized (this) {
            // Listeners are called while the lock is held, so addListener and removeListener on
            // other threads wait until every listener has returned.
            Iterator<OoReportListener> iterator = listeners.iterator();
            OoReportListener listener;
            while (iterator.hasNext()) {
                listener = iterator.next();
                if (listener != null) {
                    listener.onOoReport(event);
                }
            }
        }
    }


}
