/*
 * Discovers cameras on the local network through the native CamObj search and passes each new one
 * to an add-camera request. startCameraSearch resets the per-search DID set and arms a countdown
 * on the main looper, then starts the native search; when the countdown ends, stopSearch runs. The
 * native layer reports each reply to onLANSearch, which filters and de-duplicates it on the main
 * thread and hands it to FoundDeviceCallback. Only adds that return result 0 reach the
 * OnDeviceFoundListener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.camera.CallbackService;
import com.zenlavex.homemate.camera.CamObj;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.p2p.SEARCH_RESP;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraSearcher implements CallbackService.ILANSearch {

    private static final String TAG = CameraSearcher.class.getSimpleName();
    private Context context;
    private Handler handler;
    /**
     * Read and changed by the countdown in handleMessage; each startCameraSearch call overwrites
     * it.
     */
    private boolean searchForever;
    /* uid */
    private volatile String uid;
    /**
     * Guards the native calls: startSearchInLAN runs once per search, and stopSearchInLAN runs
     * only after a start. Only stopSearch clears it.
     */
    private boolean searching = false;
    /**
     * DIDs already passed to addCamera during the current search. It is cleared in
     * startCameraSearch and otherwise read and written only inside Runnables on the main looper.
     */
    private Set<String> searchedDids = new HashSet<>();
    private volatile boolean active = false;
    private OnDeviceFoundListener listener;

    /**
     * Recreated by initSearchDependencies; onLANSearch sends every new camera through it.
     */
    private FoundDeviceCallback addDeviceHelper;

    public CameraSearcher(Context context) {
        this.context = context;
        // The handler is bound to the main looper, so countdown ticks and onLANSearch's Runnables
        // run on the main thread, whichever thread builds the searcher.
        initHandler(context);
    }

    /**
     * Runs on every startSearch call while the network is up, so this instance is registered
     * again as the LAN search callback and a new FoundDeviceCallback replaces the old one.
     */
    private void initSearchDependencies() {
        CamObj.initAPI();
        ServiceStarter.startServiceByClass(context, CallbackService.class);
        CallbackService.setLANSearchInterface(this);
        addDeviceHelper = new FoundDeviceCallback(context);
    }

    /**
     * 搜索局域网摄像头
     *
     * @param uid 请求添加摄像头的设备的uid
     */
    public void startCameraSearch(String uid, boolean searchForever) {
        DebugLog.getComm().debug("startCameraSearch()");
        active = true;
        this.searchForever = searchForever;
        // Stored before the search starts because onLANSearch passes this uid to addCamera for
        // each camera found.
        this.uid = uid;
        // Clearing on each call lets a camera seen in an earlier search be offered again.
        searchedDids.clear();
        // The timeout is armed before the search starts. If there is no network, startSearch
        // cancels it again.
        restartSearch();
        startSearch();
    }

    /**
     * 搜索局域网摄像头
     */
    public void startSearch() {
        try {
            // With no network, nothing native is initialised and searching keeps its value.
            if (NetUtils.isNetworkAvailable(context)) {
                initSearchDependencies();
            } else {
                cancelTimeout();
                return;
            }
            // A second startSearch during a search re-registers the callbacks but does not start
            // another native search.
            if (!searching) {
                searching = true;
                CamObj.startSearchInLAN();
                DebugLog.getComm().debug("startSearch()");
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.getCommAlt().error(e);
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        } catch (Error e) {
            DebugLog.getCommAlt().error(e);
        }
    }

    /**
     * Clearing first keeps a single countdown chain alive, so a repeated startCameraSearch
     * restarts the full count of 250 instead of running two chains.
     */
    private void restartSearch() {
        cancelTimeout();
        startTimeout();
    }

    /**
     * 停止搜索局域网摄像头
     */
    public void stopSearch() {
        DebugLog.getComm().debug("stopSearch()");
        active = false;
        try {
            // Native teardown and stopping the service happen while a search is running, or with
            // network and a non-empty uid. Otherwise only the timeout is cancelled.
            if (searching || (NetUtils.isNetworkAvailable(context) && !StringUtil.isEmpty(uid))) {
                if (searching) {
                    searching = false;
                    CamObj.stopSearchInLAN();
                    DebugLog.getComm().debug("stopSearch()");
                }
                CamObj.deinitAPI();

                Intent intent = new Intent();
                intent.setClass(context, CallbackService.class);
                context.stopService(intent);
            }
            cancelTimeout();

        } catch (UnsatisfiedLinkError e) {
            //程序果初始化失败，系统会抛出java.lang.UnsatisfiedLinkError，程序可以忽略或者输出一条log。
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message and posted Runnable on this
     * handler. That includes countdown ticks, a pending stop message, and found-camera Runnables
     * the main looper has not run yet.
     */
    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initHandler(final Context context) {
        // Message 0 is one countdown tick that carries the remaining count in arg1; message 1 ends
        // the search.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                int what = msg.what;
                switch (what) {
                    case 0:
                        // Removing other pending ticks keeps a single countdown chain.
                        removeMessages(0);
                        int count = msg.arg1;
                        // With searchForever true, 250 becomes 249, then 248, one step every 1000
                        // ms; about 250 seconds later it reaches 0 and message 1 is sent. A tick
                        // that finds searchForever false with the full 250 sets the flag and
                        // reposts 250 without decrementing.
                        if (!searchForever && count == 250) {
                            searchForever = true;
                        } else {
                            count--;
                        }
                        if (count <= 0) {
                            sendEmptyMessage(1);
                        } else {
                            Message message = handler.obtainMessage(0);
                            message.arg1 = count;
                            sendMessageDelayed(message, 1000);
                        }
                        break;
                    case 1:
                        // stopSearch skips its own cancelTimeout when UnsatisfiedLinkError is
                        // thrown, so the timeout is cancelled again here.
                        stopSearch();
                        cancelTimeout();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sent with no delay, so the first tick runs as soon as the main looper reaches it.
     */
    private void startTimeout() {
        Message message = handler.obtainMessage(0);
        message.arg1 = 250;
        handler.sendMessage(message);
    }

    @Override
    public void onLANSearch(byte[] b, int ret) {
        // Parsing runs on the calling thread. Only the family check, the de-duplication and
        // addCamera are deferred to the main looper.
        SEARCH_RESP resp = new SEARCH_RESP(b);
        final String did = resp.getDID();
        final boolean isP2p = DeviceCapabilities.getInstance().isViewModel(did);
        DebugLog.getComm().debug("Searched: DID=" + did + ", ip=" + resp.getIpAddr() + ",isP2p:" + isP2p);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips any DID that isViewModel rejects, and any DID that already has a device
                // row in the current family.
                if (!isP2p || !isNotInCurrentFamily(did)) {
                    DebugLog.getCommAlt().debugCaller();
                    return;
                }
                // Repeated replies for the same DID within one search reach addCamera only once.
                if (!searchedDids.contains(did)) {
                    searchedDids.add(did);
                    addDeviceHelper.addCamera(uid, UserPrefs.getLastLoginUserName(context), 0, did);
                }
            }
        });
    }

    /**
     * True when the DAO finds no device in the current family whose extAddr matches the given DID.
     */
    private boolean isNotInCurrentFamily(String extAddr) {
        String familyId = FamilyManager.getCurrentFamilyId();
        List<Device> devices = DeviceDao.getInstance().queryDevicesByFamilyAndExtAddr(familyId, extAddr);
        return CollectionUtil.isEmpty(devices);
    }

    /**
     * Without a listener, the found device is simply dropped.
     */
    private void notifyDeviceFound(Device device) {
        if (listener != null) {
            listener.onDeviceFound(device);
        }
    }

    public void setListener(OnDeviceFoundListener listener) {
        this.listener = listener;
    }

    public interface OnDeviceFoundListener {
        void onDeviceFound(Device device);
    }

    /**
     * Any result other than 0 stops here, and the listener never hears of it.
     */
    private class FoundDeviceCallback extends AddCameraRequest {

        public FoundDeviceCallback(Context context) {
            super(context);
        }

        @Override
        public void onAddCameraResult(String did, long serial, int result, Device device) {
            if (result == 0) {
                notifyDeviceFound(device);
            }
        }
    }
}
