/*
 * Sends the pause state for one linkage and keeps linkageId and isPause until the reply, because
 * the event handler needs them. The matching ActivateLinkageEvent is checked by serial. On result
 * 0, the linkage read from LinkageDao gets the new isPause and is updated before
 * onActivateLinkageResult runs.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.event.ActivateLinkageEvent;

import de.greenrobot.event.EventBus;

/**
 * Pauses or runs a linkage again (cmd 167); on success the stored linkage takes the new isPause.
 */
public abstract class LinkageActivator extends BaseRequest {
    private String linkageId;
    private int isPause;

    public LinkageActivator(Context context) {
        mContext = context;
    }

    public void activate(String uid, String userName, String linkageId, int isPause) {
        this.linkageId = linkageId;
        // For example, isPause 1 is held here and written to the linkage only if the server
        // answers 0.
        this.isPause = isPause;
        doRequestAsync(mContext, this, RequestFactory.createActivateLinkageCommand(mContext, uid, userName, linkageId, isPause));
    }

    public final void onEventMainThread(ActivateLinkageEvent event) {
        long serial = event.getSerial();
        if (!needProcess(serial)) {
            return;
        }
        unregisterEvent(this);
        if (isUpdateData(serial, event.getResult())) {
            return;
        }
        stopRequest(serial);
        LinkageDao linkageDao = new LinkageDao();
        Linkage linkage = linkageDao.queryByLinkageId(linkageId);
        if (event.getResult() == 0 && linkage != null) {
            linkage.setIsPause(isPause);
            linkageDao.updateLinkage(linkage);
        }
        onActivateLinkageResult(event.getUid(), serial, event.getResult());
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // The failure is posted as a cmd 167 event with the error code, so it passes through
        // onEventMainThread, which skips the LinkageDao update for any non-zero code.
        EventBus.getDefault().post(new ActivateLinkageEvent(167, serial, errorCode, uid, linkageId, 0));
    }

    /**
     * Stopping and unregistering here keeps a later reply from changing LinkageDao or reaching the
     * callback.
     */
    public void cancel() {
        stopRequest();
        unregisterEvent(this);
    }

    public abstract void onActivateLinkageResult(String uid, long serial, int result);
}
