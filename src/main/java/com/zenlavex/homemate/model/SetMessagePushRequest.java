/*
 * Sends a message-push setting for one push type and, on success, saves the returned setting and
 * passes its on/off state to related types. setMessagePush records serialToType so an async error
 * can still report which type failed. onEventMainThread filters by serial and command 97, notifies
 * the listener first, then updates the local push store and finally calls onSetMessagePushResult.
 * Type 2 pushes its state to every type-3 entry of the current user and family, while types 1, 3
 * and 17 copy a state other than 1 onto the type-2 entry.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.event.SetMessagePushEvent;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.prefs.UserPrefs;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p/>
 * 设置推送功能。
 *
 * @see {@link #setMessagePush(MessagePush)}
 */
public abstract class SetMessagePushRequest extends BaseRequest {
    /**
     * Maps each sent serial to its push type, so the error path can report the type.
     */
    private ConcurrentHashMap<Long, Integer> serialToType = new ConcurrentHashMap<Long, Integer>();
    private Context context;
    private MessagePush messagePush;
    private MessagePushDao messagePushDao;

    public SetMessagePushRequest() {
        // Uses the application context, so the request does not hold a caller's context.
        context = ViHomeApplication.getAppContext();
        messagePushDao = new MessagePushDao();
    }

    public void setMessagePush(MessagePush messagePush) {
        this.messagePush = messagePush;
        Command command = RequestFactory.createSetMessagePushCommand(context, messagePush);
        RequestConfig config = command.getConfig();
        // Sets state 2 on the factory's config before sending.
        config.state = 2;
        serialToType.put(command.getSerial(), messagePush.getType());
        doRequestAsync(context, SetMessagePushRequest.this, command);
    }

    public final void onEventMainThread(SetMessagePushEvent event) {
        long serial = event.getSerial();

        if (!needProcess(serial) || event.getCmd() != 97) {
            DebugLog.getComm().error("onEventMainThread()-sendSerial:"
                    + mSerials + " not contains serverSerial:"
                    + serial);
            return;
        }

        stopRequest(serial);

        DebugLog.getComm().debug("onEventMainThread()-TimerPushEvent:" + event);
        // The listener is notified before the local store is changed, so at that moment it sees
        // the old stored values.
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
        String userName = UserPrefs.getCurrentUserId(context);
        String familyId = FamilyCache.getCurrentFamilyId();
        int type = event.getType();
        int result = event.getResult();
        // The push object comes from the event, not from the field set by setMessagePush; error
        // events built below carry null here.
        MessagePush messagePush = event.getMessagePush();

        if (result == 0) {
            // Local changes happen only on result 0; other results skip straight to
            // onSetMessagePushResult.
            messagePushDao.save(messagePush);
            int isPush = messagePush.getIsPush();
            if (type == 1) {
                updateIsPush(userName, familyId, isPush);
            } else if (type == 2) {
                // Every type-3 entry for this user and family takes the new state; an empty list
                // changes nothing.
                List<MessagePush> messagePushList = messagePushDao.getMessagePushList(userName, familyId, 3);
                for (MessagePush message : messagePushList) {
                    message.setIsPush(isPush);
                }
                messagePushDao.updateMessagePushList(messagePushList, new String[0]);
            } else if (type == 3 || type == 17) {
                updateIsPush(userName, familyId, isPush);
            }
        }
        onSetMessagePushResult(result, messagePush);
    }

    // Copies a changed push state onto the type-2 entry unless push was switched on.
    private void updateIsPush(String userName, String familyId, int isPush) {
        if (isPush != 1) {
            MessagePush type2Push = messagePushDao.getMessagePush(userName, familyId, 2);
            if (type2Push != null) {
                type2Push.setIsPush(isPush);
                messagePushDao.save(type2Push);
            }
        }
    }

    @Override
    protected final void onAsyncException(String uid, long reSerial, int resultCode) {
        // Type 0 is used when the serial was not recorded.
        int type = 0;
        if (serialToType != null && serialToType.get(reSerial) != null) {
            type = serialToType.get(reSerial);
        }
        SetMessagePushEvent event = new SetMessagePushEvent(97,
                reSerial, resultCode, type, null);
        EventBus.getDefault().post(event);
    }

    public abstract void onSetMessagePushResult(int resultCode, MessagePush messagePush);
}
