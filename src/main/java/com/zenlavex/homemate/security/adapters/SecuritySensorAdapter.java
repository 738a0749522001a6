/*
 * Feeds a RecyclerView from one list of mixed objects whose class chooses the row: a
 * SecurityStatus gives the state row with its three tabs, a Device gives a sensor row, and
 * anything else gives the foot row, where a SecurityListAdapter object also shows the unlock
 * button. Taps go out through the listener interfaces, except a sensor tap, which goes straight to
 * SecurityManager.openDevice. The update listener is kept by SecurityManager, not here. The pinned
 * sorts only decide which sensor rows show the pin icon; setData replaces both lists and redraws
 * every row.
 */
package com.zenlavex.homemate.security.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.LocalSecuritySort;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.security.SecurityHelper;
import com.zenlavex.homemate.security.manager.SecurityManager;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.view.custom.CountdownTextView;
import com.zenlavex.homemate.view.custom.SecurityTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * The security list: the state row (arm home, arm away, disarm), one row per sensor (pinned ones
 * first, a tap opens the device) and the foot row (add device, unlock).
 */
public class SecuritySensorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types, picked by getItemViewType from the class of each object.
     */
    private static final int TYPE_STATUS = 0;
    private static final int TYPE_SENSOR = 1;
    private static final int TYPE_FOOT = 2;

    public interface SensorItemClickListener {
        /**
         * armMode: 1 home, 2 away, 0 disarm.
         */
        void onArmSwitchClick(int armMode);

        void onSecurityTabClick(View view);
    }

    public interface SensorViewClickListener {
        void onAddDeviceOrUnlockClick(View v);
    }

    /**
     * Called by SecurityManager after each load with the sort rows it queried, the new items and
     * the needReprovided flag passed to loadSensors.
     */
    public interface SensorListUpdateListener {
        void onSensorListUpdated(List<LocalSecuritySort> sortList, ArrayList<Object> sortObjects, boolean needReprovided);
    }

    private final Context context;
    /**
     * Called without a null check when a tab's countdown ends, so the constructor must be given
     * one.
     */
    private final SecurityTabView.ICountDownFinshListener countDownFinshListener;
    /**
     * The user's pinned sorts; a sensor counts as pinned when its device id is among them.
     */
    private List<LocalSecuritySort> sorts = new ArrayList<>();
    private List<Object> objects = new ArrayList<>();
    private SensorItemClickListener itemClickListener;
    private SensorViewClickListener viewClickListener;
    private CountdownTextView.OnCountdownFinishedListener countdownListener;

    public SecuritySensorAdapter(Context context, RecyclerView listView, List<Object> objects,
                                 SecurityTabView.ICountDownFinshListener countDownFinshListener) {
        this.context = context;
        this.countDownFinshListener = countDownFinshListener;
        // A null objects list keeps the empty list, so getItemCount starts at zero.
        if (objects != null) {
            this.objects = objects;
        }
    }

    public void setUpdateListener(SensorListUpdateListener updateListener) {
        // Stored on the SecurityManager singleton, which calls it after each load; a later call
        // from any adapter replaces it.
        SecurityManager.getInstance().setUpdateListener(updateListener);
    }

    public void setItemClickListener(SensorItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setViewClickListener(SensorViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setCountdownListener(CountdownTextView.OnCountdownFinishedListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public void setData(List<LocalSecuritySort> sorts, List<Object> objects) {
        // Both lists are copied, so later changes to the caller's lists don't reach the rows until
        // setData is called again.
        this.sorts = new ArrayList<>(sorts);
        this.objects = new ArrayList<>(objects);
        notifyDataSetChanged();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * The device id of a sensor row, null for the other rows.
     */
    public String getSensorId(int position) {
        // A position past the end gives null instead of throwing, e.g. position 5 of a 3-item
        // list.
        Object object = position < objects.size() ? objects.get(position) : null;
        return object instanceof Device ? ((Device) object).getDeviceId() : null;
    }

    public boolean isPinned(int position) {
        // Unlike getSensorId, this needs a position inside the list.
        Object object = objects.get(position);
        return object instanceof Device && SecurityHelper.containsDevice(sorts, (Device) object);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = objects.get(position);
        // Checked in this order; a SecurityListAdapter or SecurityOnlyAdapter object, or any other
        // class, falls through to TYPE_FOOT.
        return object instanceof SecurityStatus ? TYPE_STATUS : object instanceof Device ? TYPE_SENSOR : TYPE_FOOT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_STATUS ? R.layout.item_security_status
                : viewType == TYPE_SENSOR ? R.layout.item_security_sensor : R.layout.item_security_foot;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; rows are bound
        // through findViewById on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object object = objects.get(position);
        if (object instanceof SecurityStatus) {
            view.findViewById(R.id.security_ll).setTag("heard");
            SecurityStatus status = (SecurityStatus) object;
            // The tab modes match onArmSwitchClick (1 home, 2 away, 0 disarm), and all three tabs
            // get the same state and time.
            bindTab((SecurityTabView) view.findViewById(R.id.stv_home), SecurityTabView.HOME, status, 1);
            bindTab((SecurityTabView) view.findViewById(R.id.stv_out), SecurityTabView.OUT, status, 2);
            bindTab((SecurityTabView) view.findViewById(R.id.stv_disarm), SecurityTabView.DISARM, status, 0);
        } else if (object instanceof Device) {
            final Device device = (Device) object;
            DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(device);
            ((ImageView) view.findViewById(R.id.iv_sensor_icon)).setImageResource(DeviceDisplayUtil.getDeviceIconRes(device, false));
            ((TextView) view.findViewById(R.id.tv_sensor_name)).setText(device.getDeviceName());
            ((TextView) view.findViewById(R.id.tv_sensor_status)).setText(status == null || status.isOnline()
                    ? R.string.online : R.string.offline);
            // Rows are recycled, so the pin icon is set to visible or gone and the click listener
            // is replaced on every bind.
            view.findViewById(R.id.iv_sensor_pinned).setVisibility(isPinned(position) ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecurityManager.getInstance().openDevice(context, device);
                }
            });
        } else {
            // One listener serves both buttons; the receiver tells them apart by the view it is
            // passed.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        viewClickListener.onAddDeviceOrUnlockClick(v);
                    }
                }
            };
            view.findViewById(R.id.addDeviceBtn).setOnClickListener(listener);
            View unlock = view.findViewById(R.id.unlock_ib);
            // Only a SecurityListAdapter marker object shows unlock; a SecurityOnlyAdapter or any
            // other foot object hides it.
            unlock.setVisibility(object instanceof SecurityListAdapter ? View.VISIBLE : View.GONE);
            unlock.setOnClickListener(listener);
        }
    }

    private void bindTab(SecurityTabView tab, String tag, SecurityStatus status, final int armMode) {
        tab.setTag(tag);
        // A fresh listener on each bind, passing the end of a countdown first to the constructor's
        // listener and then to the optional countdown listener.
        tab.setDownFinshListener(new SecurityTabView.ICountDownFinshListener() {
            @Override
            public void countDownFinsh() {
                countDownFinshListener.countDownFinsh();
                if (countdownListener != null) {
                    countdownListener.onCountdownFinished();
                }
            }
        });
        tab.setStatus(status.getState(), status.getTime());
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onArmSwitchClick(armMode);
                }
            }
        });
        tab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onSecurityTabClick(v);
                }
                // Returning true consumes the long press, so no click, and thus no arm switch,
                // follows it.
                return true;
            }
        });
    }
}
