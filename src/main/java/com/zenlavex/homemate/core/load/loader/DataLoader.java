package com.zenlavex.homemate.core.load.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadNotifier;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.ServerLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Loads the data of the current family (or of the given LoadParam) from the server, one load at a
 * time, and tells its listeners on the main thread when it ends.
 */
public class DataLoader implements ServerLoader.Callback {

    private static DataLoader instance;

    private final Context context;
    private final ServerLoader serverLoader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<LoadListener> listeners = new CopyOnWriteArraySet<>();

    private DataLoader(Context context) {
        this.context = context.getApplicationContext();
        serverLoader = new ServerLoader(this.context);
        serverLoader.setCallback(this);
    }

    public static synchronized DataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DataLoader(context);
        }
        return instance;
    }

    /**
     * Loads the current family's data.
     */
    public void load() {
        load(LoadParam.getLoadServerParam(context));
    }

    /**
     * Starts the load unless the same target is already loading (the running load then carries on).
     */
    public void load(LoadParam param) {
        LoadParam running = serverLoader.getParam();
        if (running != null && running.loadTarget.getUpdateTimeKey().equals(param.loadTarget.getUpdateTimeKey())) {
            DebugLog.getComm().warn("Already loading " + running);
            return;
        }
        serverLoader.load(param);
        LoadNotifier.getInstance(context).notifyLoadStarted(param.loadTarget);
    }

    public boolean isLoading() {
        return serverLoader.isLoading();
    }

    public void cancelLoad() {
        serverLoader.cancel();
    }

    /**
     * Stops the load of that family (any load when familyId is null).
     */
    public void cancelLoad(String familyId) {
        LoadParam running = serverLoader.getParam();
        if (running != null && (familyId == null || familyId.equals(running.familyId))) {
            serverLoader.cancel();
        }
    }

    /**
     * Forgets the running load and every listener (log out).
     */
    public void reset() {
        serverLoader.cancel();
        listeners.clear();
    }

    public void addLoadListener(LoadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeLoadListener(LoadListener listener) {
        listeners.remove(listener);
    }

    public void addListener(LoadListener listener) {
        addLoadListener(listener);
    }

    public void removeListener(LoadListener listener) {
        removeLoadListener(listener);
    }

    public void registerListener(LoadListener listener) {
        addLoadListener(listener);
    }

    public void unregisterListener(LoadListener listener) {
        removeLoadListener(listener);
    }

    public void setListener(LoadListener listener) {
        addLoadListener(listener);
    }

    @Override
    public void onServerLoaded(LoadParam param, final List<String> tableNames, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LoadListener listener : listeners) {
                    listener.onLoadFinished(tableNames, result);
                }
            }
        });
    }
}
