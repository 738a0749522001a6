/*
 * Sends Command payloads to the server on worker threads, receives reply events from the EventBus
 * on a background thread, and hands results back through a Handler to the thread that built the
 * model. Subclasses register with registerEvent, override onBackgroundThreadReport for events
 * whose command is accepted, and call callbackOnUIThread so that onUIThreadCallback runs on the
 * handler's thread. The accepted set plus the cmd field together form the event filter.
 */
package com.zenlavex.homemate.model.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import org.apache.mina.util.ConcurrentHashSet;

public class BaseRequestModel implements Handler.Callback {

    private final static int WHAT_CALLBACK = 10001;

    protected Context mContext;

    protected EventDataListener eventDataListener;

    private ConcurrentHashSet<Integer> mAcceptCmds = new ConcurrentHashSet<>();

    protected int cmd = -1;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so instances need a thread
     * with a Looper, and onUIThreadCallback runs on that thread.
     */
    private Handler mHandler = new Handler(this);

    protected Message getCallbackMessage() {
        return mHandler.obtainMessage(WHAT_CALLBACK);
    }

    protected void callbackOnUIThread(Object obj) {
        callbackOnUIThread(null, obj, -1, -1);
    }

    protected void callbackOnUIThread(Object obj, int arg1, int arg2) {
        callbackOnUIThread(null, obj, arg1, arg2);
    }

    protected void callbackOnUIThread(Bundle bundle, Object obj,
                                      int arg1, int arg2) {
        Message message = mHandler.obtainMessage(WHAT_CALLBACK);
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        message.setData(bundle);
        callbackOnUIThread(message);
    }

    protected void callbackOnUIThread(Message message) {
        mHandler.sendMessage(message);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_CALLBACK:
                onUIThreadCallback(msg);
                break;
        }
        return false;
    }

    protected void onUIThreadCallback(Message msg) {
    }

    protected void returnResult(String uid, int result, long mainId, int subId) {
    }

    /**
     * Only the thread start is serialized; each call sends on its own new thread. With a null
     * mContext the network check is skipped and the command is still sent. A null command throws
     * NullPointerException, whereas a missing network only logs and drops the request.
     */
    protected synchronized void doRequestAsync(final Command command) {
        if (mContext == null || NetUtils.isNetworkAvailable(mContext)) {
            if (command != null) {
                new Thread() {
                    @Override
                    public void run() {
                        String uid = command.getUid();
                        byte[] data = command.getData();
                        // Server-only uids get target 1 and state 2, which RequestConfig names
                        // server; other uids keep target 0 with state 0, which it names all.
                        boolean isServerOnly = StringUtil.isServerOnly(uid);
                        RequestConfig requestConfig = new RequestConfig();
                        requestConfig.type = 1;
                        if (isServerOnly) {
                            requestConfig.target = 1;
                            requestConfig.state = 2;
                        } else {
                            requestConfig.state = 0;
                        }
                        ConnectionManager.sendMessage("server", data, requestConfig, command.getSequence());
                    }
                }.start();
            } else {
                DebugLog.getComm().error("doRequestAsync()-Can't obtain command.");
                throw new NullPointerException("Command is empty.");
            }
        } else {
            DebugLog.getComm().error("doRequestAsync()-Network disconnect.");
        }
    }

    public final void onEventBackgroundThread(BaseEvent event) {
        // Passes on only events whose command is in mAcceptCmds or equals cmd; while cmd stays at
        // -1 the set alone decides.
        if (event != null && (mAcceptCmds.contains(event.getCmd()) || cmd == event.getCmd())) {
            onBackgroundThreadReport(event);
        }
    }

    protected void onBackgroundThreadReport(BaseEvent event) {
    }

    protected void registerEvent(BaseRequestModel baseRequestModel) {
        if (!EventBus.getDefault().isRegistered(baseRequestModel)) {
            EventBus.getDefault().register(baseRequestModel);
        }
    }

    /**
     * Unlike the one-argument overload, this one swallows registration exceptions and still
     * records the command.
     */
    protected void registerEvent(BaseRequestModel baseRequestModel, int cmd) {
        if (!EventBus.getDefault().isRegistered(baseRequestModel)) {
            try {
                EventBus.getDefault().register(baseRequestModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAcceptCmds.add(cmd);
    }

    protected void unregisterEvent(BaseRequestModel baseRequestModel) {
        if (EventBus.getDefault().isRegistered(baseRequestModel)) {
            try {
                EventBus.getDefault().unregister(baseRequestModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Because the set is cleared here, a later registerEvent(model) without a command accepts
        // only events matching cmd.
        mAcceptCmds.clear();

    }

    public void setEventDataListener(EventDataListener eventDataListener) {
        this.eventDataListener = eventDataListener;
    }
}
