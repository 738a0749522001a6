/*
 * Singleton that builds the security tab's item list through SecurityDialogs and hands it out.
 * loadSensors queries the user's pinned sorts and waits for the async item load. On the main
 * thread it caches the items with their family id, gives them to the update listener and sends the
 * state row to every SecurityActionListener. register starts EventBus delivery and a first load,
 * and each ViewEvent naming security, device or deviceStatus, or naming no table, loads again.
 * While scrolling is set a load only sets pendingRefresh; nothing here reloads when scrolling
 * ends, so a caller must check hasPendingRefresh and call loadSensors.
 */
package com.zenlavex.homemate.security.manager;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.LocalSecuritySort;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.LocalSecuritySortDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.message.MessageSettingActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.security.SecurityHelper;
import com.zenlavex.homemate.security.SecurityMessageActivity;
import com.zenlavex.homemate.security.adapters.SecuritySensorAdapter;
import com.zenlavex.homemate.security.adapters.SecurityStatus;
import com.zenlavex.homemate.security.dialog.SecurityDialogApi;
import com.zenlavex.homemate.security.dialog.SecurityDialogs;
import com.zenlavex.homemate.security.listener.SecurityActionListener;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The security tab's work: loads the family's sensors and arm state (again when the security,
 * device or status tables change), arms and disarms, pins sensors, and opens the records,
 * settings, add-device and unlock screens. Loads asked for while the list scrolls wait until it
 * stops.
 */
public class SecurityManager {
    /**
     * Made lazily by getInstance; clearInstance drops it, so the next call starts with no cache,
     * listeners or flags.
     */
    private static SecurityManager instance;

    private final SecurityDialogApi dialogs = new SecurityDialogs();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SecurityActionListener> listeners = new ArrayList<>();
    private SecuritySensorAdapter.SensorListUpdateListener updateListener;
    /**
     * The last loaded items and the family they belong to; getSensors returns them only for that
     * same family.
     */
    private ArrayList<Object> sensors;
    private String sensorsFamilyId;
    private boolean scrolling;
    /**
     * Set when a load was skipped because scrolling was true, and cleared at the start of every
     * load that runs.
     */
    private boolean pendingRefresh;

    public static synchronized SecurityManager getInstance() {
        if (instance == null) {
            instance = new SecurityManager();
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public void addListener(SecurityActionListener listener) {
        // Adding the same listener twice is ignored, so it is told once per load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setUpdateListener(SecuritySensorAdapter.SensorListUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Loads the current family's sensors and follows the table loads from now on.
     */
    public void register(Context context) {
        // The check keeps repeated register calls from subscribing this object twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadSensors(FamilyManager.getCurrentFamilyId(), currentUserId(), false, true);
    }

    public void release() {
        // The instance, the cached sensors and the flags stay; only event delivery and the
        // listeners go, so a later register reuses them.
        EventBus.getDefault().unregister(this);
        listeners.clear();
        updateListener = null;
    }

    public void onEventMainThread(ViewEvent event) {
        if (event.tableNames == null || event.tableNames.contains("security") || event.tableNames.contains("device")
                || event.tableNames.contains("deviceStatus")) {
            String familyId = FamilyManager.getCurrentFamilyId();
            loadSensors(familyId, currentUserId(), false, false);
        }
    }

    /**
     * Loads the sensors (pinned first) and the arm state; the list goes to the update listener,
     * the state to the listeners.
     */
    public void loadSensors(final String familyId, String userId, boolean unused, final boolean needReprovided) {
        // Only the flag is set; no sorts are queried and no listener is called.
        if (scrolling) {
            pendingRefresh = true;
            return;
        }
        pendingRefresh = false;
        // Final so that the callback hands the update listener the same sorts the items were built
        // from.
        final List<LocalSecuritySort> sorts = new LocalSecuritySortDao().queryValidSorts(familyId, userId);
        dialogs.loadSecurityItemsAsync(familyId, sorts, new SecurityDialogApi.SecurityArmCallback() {
            @Override
            public void onResult(boolean ready, final ArrayList<Object> items) {
                // Posted to the main-thread handler, so the cache and the UI listeners are touched
                // on one thread whatever thread the callback runs on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sensors = items;
                        sensorsFamilyId = familyId;
                        if (updateListener != null) {
                            updateListener.onSensorListUpdated(sorts, items, needReprovided);
                        }
                        // Relies on the first item being the SecurityStatus state row.
                        SecurityStatus status = (SecurityStatus) items.get(0);
                        // Iterates over a copy, so a listener may add or remove listeners without
                        // disturbing this loop.
                        for (SecurityActionListener listener : new ArrayList<>(listeners)) {
                            listener.onSecurityStatusChanged(status.getState(), status.getTime());
                            // State 5 is the away countdown, so the timing text is sent only then,
                            // formatted from the status time.
                            if (status.getState() == 5) {
                                listener.showTimingText(TimeUtil.formatHourMinute(status.getTime()));
                            }
                        }
                    }
                });
            }
        });
    }

    public ArrayList<Object> getSensors(String familyId) {
        // Another family, or no load yet, builds the list synchronously from the DAO state without
        // caching it; familyId must not be null.
        if (sensors == null || !familyId.equals(sensorsFamilyId)) {
            return dialogs.buildSecurityItems(SecurityHelper.isSecurityReady(familyId), familyId);
        }
        return sensors;
    }

    /**
     * The family has sensors on its security list.
     */
    public boolean isBusy() {
        // True as soon as one Device item is found; false before the first load.
        if (sensors != null) {
            for (Object item : sensors) {
                if (item instanceof Device) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean hasPendingRefresh() {
        return pendingRefresh;
    }

    public void cancelRefresh() {
        pendingRefresh = false;
    }

    public void refreshFamily(Context context, String familyId) {
        dialogs.refreshLatestMessage(context);
    }

    /**
     * Without sensors there is nothing to arm: the no-device dialog says so.
     */
    public void openArmDialog(Context context) {
        // Shows the no-device dialog on every call, whatever the sensors.
        dialogs.showNoDeviceDialog(context);
    }

    /**
     * mode 1 arms at home, 2 away, 0 disarms; the list is loaded again when it is done.
     */
    public void switchArmMode(Context context, final String familyId, int mode, int type) {
        dialogs.requestArm(context, familyId, mode, type, new SecurityDialogApi.SecurityArmResultCallback() {
            @Override
            public void onArmed(Security security) {
                // A successful arm reloads with needReprovided true, as register does.
                loadSensors(familyId, currentUserId(), false, true);
            }

            @Override
            public void onArmStatus(int mode, int hubCount, ArrayList<String> offlineUids) {
                // Offline hubs give one toast; the mode, hub count and uids are not shown.
                ToastUtil.showToastResId(R.string.HUB_OFFLINE);
            }
        });
    }

    public void openRecords(Context context) {
        context.startActivity(new Intent(context, SecurityMessageActivity.class));
    }

    public void openSettings(Context context) {
        context.startActivity(new Intent(context, MessageSettingActivity.class));
    }

    public void openAddDevice(Context context, Bundle bundle) {
        dialogs.openAddDeviceList(context, bundle);
    }

    public void openDevice(Context context, Device device) {
        dialogs.openDevice(context, device);
    }

    /**
     * Unlocks the family's first door lock after its password is typed.
     */
    public void showUnlockDialog(Context context, FragmentManager fragmentManager, String userId, String userName, View view) {
        String familyId = FamilyManager.getCurrentFamilyId();
        // When there are several locks, the first one in the DAO's order is used; with none there
        // is a toast and no popup.
        List<Device> locks = DeviceDao.getInstance().queryDevicesByIds(familyId, 21, 107);
        if (locks.isEmpty()) {
            ToastUtil.showToastResId(R.string.have_not_devices);
            return;
        }
        dialogs.showUnlockPopup(context, familyId, locks.get(0).getUid(), locks.get(0).getDeviceId());
    }

    /**
     * The menu of the state row: records and settings.
     */
    public void showTabMenu(final Context context, View view) {
        PopupMenu menu = new PopupMenu(context, view);
        menu.getMenu().add(0, 0, 0, R.string.security_record);
        menu.getMenu().add(0, 1, 1, R.string.setting);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Id 0 opens the records; any other id, here only 1, opens the settings.
                if (item.getItemId() == 0) {
                    openRecords(context);
                } else {
                    openSettings(context);
                }
                return true;
            }
        });
        menu.show();
    }

    public void pinSensor(String deviceId) {
        // A new sort row for the current family and user, stamped with the current time; it shows
        // in the list when loadSensors next queries the sorts.
        LocalSecuritySort sort = new LocalSecuritySort();
        sort.setFamilyId(FamilyManager.getCurrentFamilyId());
        sort.setUserId(currentUserId());
        sort.setDeviceId(deviceId);
        sort.setUpdateTime(System.currentTimeMillis());
        new LocalSecuritySortDao().save(sort);
    }

    public void unpinSensor(String deviceId) {
        // Removes the row that matches family, user and device; as with pinning, the list changes
        // on the next load.
        new LocalSecuritySortDao().deleteByFamilyUserDevice(FamilyManager.getCurrentFamilyId(), currentUserId(), deviceId);
    }

    private String currentUserId() {
        // The user id comes from preferences through the application context, so no activity is
        // needed.
        return UserPrefs.getCurrentUserId(ViHomeApplication.getContext());
    }
}
