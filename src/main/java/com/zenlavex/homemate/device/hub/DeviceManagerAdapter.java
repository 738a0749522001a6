/*
 * Feeds a RecyclerView from a list of Device entries, using each entry's device type to choose the
 * row kind. Type -2 becomes a header row that shows a count, type -1 or a null entry becomes a
 * text separator, and every other type becomes a device row. A device row shows a title, a
 * coloured online/offline label and a bottom divider, and passes clicks to an optional listener.
 * The header count and the floor count are read from the DAOs during binding, not from the item
 * list.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.CustomItemView;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy. The constructor and setItems copy elements into it, so later changes
     * to the caller's list have no effect until setItems is called again.
     */
    private ArrayList<Device> items = new ArrayList<>();

    private OnItemClickListener itemClickListener;
    /**
     * Must be set before a type -2 item is bound. onCreateViewHolder returns this exact view for
     * the header, and DeviceViewHolder uses identity with it to decide which child view to look
     * up.
     */
    private View headerView;
    private Context context;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * The data argument must be non-null, because addAll on null throws.
     */
    public DeviceManagerAdapter(Context context, List<Device> data) {
        this.context = context;
        items.addAll(data);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Replaces every item and refreshes the whole list rather than reporting individual changes.
     */
    public void setItems(List<Device> datas) {
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps each item to a view type. A device of type -2 gives 0 (header), -1 gives 2
        // (separator), and anything else gives 1. For example, items of types [-2, -1, 114, 5]
        // give view types [0, 2, 1, 1].
        Device device = items.get(position);
        int type = 1; //设备类型
        if (device.getDeviceType() == -2) {
            type = 0; //头部位置
        } else if (isSeparator(device)) {
            type = 2;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Does not inflate a header. It wraps the single view given through setHeaderView.
        if (viewType == 0) {
            return new DeviceViewHolder(headerView);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
            holder = new TextViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_manager, parent, false);
            holder = new DeviceViewHolder(view);
        }
        return holder;
    }

    /**
     * Counts devices whose type is not 114. A null or empty list gives 0. For example, five
     * devices with two of type 114 give 3.
     */
    private int countOthers(List<Device> devices) {
        int result = 0;
        if (CollectionUtil.isNotEmpty(devices)) {
            int count = 0;
            for (Device device : devices) {
                if (device.getDeviceType() == 114) {
                    count++;
                }
            }
            result = devices.size() - count;
        }
        return result;
    }

    /**
     * Builds "room device", putting the floor name first when the family has more than one floor.
     * An empty room name is replaced with the default-room string. For example, floor "F1", an
     * empty room and device "Lock" give "F1 <default room> Lock".
     */
    private String buildDeviceTitle(Device device) {
        String roomName = device.getRoomName();
        if (TextUtils.isEmpty(roomName)) {
            roomName = context.getString(R.string.floor_default_room);
        }
        if (hasMultipleFloors()) {
            roomName = device.getFloorName() + " " + roomName;
        }
        return roomName + " " + device.getDeviceName();
    }

    /**
     * Queries the floor count for the current family on every call. It runs each time a type 114
     * row is bound.
     */
    private boolean hasMultipleFloors() {
        FloorDao floorDao = FloorDao.getInstance();
        int count = floorDao.countByFamilyId(FamilyManager.getCurrentFamilyId());
        return count > 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header count ignores the items list. It is recomputed from every room of the current
        // family each time the header is bound. The text is cleared first, so a null result leaves
        // the header empty.
        if (getItemViewType(position) == 0) {
            if (holder instanceof DeviceViewHolder) {
                ((DeviceViewHolder) holder).deviceNumberView.setText("");
                String currentFamilyId = FamilyManager.getCurrentFamilyId();
                List<String> roomIdsByFamily = RoomDao.getInstance().getRoomIdsByFamily(currentFamilyId);
                List<Device> datas = RoomFloorHelper.getDevicesOfRooms(currentFamilyId, roomIdsByFamily, null, null, null, false, false);
                if (null != datas) {
                    ((DeviceViewHolder) holder).deviceNumberView.setText(countOthers(datas) + "");
                }
            }

        } else {
            // Covers separator rows, which show the device name as plain text, and device rows.
            final Device device = items.get(position);
            int itemType = getItemViewType(position);
            if (itemType == 2) {
                ((TextViewHolder) holder).textView.setText(device.getDeviceName());
            } else {
                ((DeviceViewHolder) holder).customView.setBackgroundResource(R.drawable.common_item_selector);
                boolean isOnline;
                // Type 114 rows use the room/floor title and prefer a stored DeviceStatus. When no
                // status exists, they fall back to the online flag kept in DeviceOnlinePrefs for
                // the uid. All other rows show the bare name and use the prefs value only.
                if (device.getDeviceType() == 114) {
                    ((DeviceViewHolder) holder).customView.setLeftText(buildDeviceTitle(device));
                    DeviceStatus deviceStatus = DeviceStatusDao.getInstance().findByDevice(device);
                    if (deviceStatus != null) {
                        isOnline = deviceStatus.isOnline();
                    } else {
                        isOnline = DeviceOnlinePrefs.isOnline(context, device.getUid());
                    }
                } else {
                    ((DeviceViewHolder) holder).customView.setLeftText(device.getDeviceName());
                    isOnline = DeviceOnlinePrefs.isOnline(context, device.getUid());
                }
                ((DeviceViewHolder) holder).customView.setRightTextColor(isOnline ?
                        context.getResources().getColor(R.color.temprature_green) : context.getResources()
                        .getColor(R.color.danale_898989));
                ((DeviceViewHolder) holder).customView.setRightText(isOnline ? context
                        .getResources().getString(R.string.host_online) : context
                        .getResources().getString(R.string.offline));
                // Hides the divider on the last row and on any row directly followed by a
                // separator or a null item. For example, in [device, separator, device], only the
                // first device row draws a divider, and the last one does not.
                if (position == items.size() - 1) {
                    ((DeviceViewHolder) holder).customView.setBottomLine(false);
                } else {
                    ((DeviceViewHolder) holder).customView.setBottomLine(!isSeparator(items.get(position + 1)));
                }
                // The listener field is read when the click happens, so a listener set after
                // binding still receives clicks. The position passed is the one captured when the
                // row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, device);
                        }

                    }
                });
            }

        }
    }

    private boolean isSeparator(Device device){
        // Treats a null entry the same as a type -1 separator. This also matters when checking the
        // next item for the divider.
        return device == null || device.getDeviceType() == -1;
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.isEmpty(items) ? 0 : items.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        CustomItemView customView;
        private TextView deviceNumberView;

        /**
         * A holder built on the header view has only deviceNumberView, and any other holder has
         * only customView. Binding therefore relies on the view type matching the holder kind.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            if (itemView == headerView) {
                deviceNumberView = itemView.findViewById(R.id.deviceNumber);
            } else {
                customView = itemView.findViewById(R.id.deviceCustomView);
            }
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
            // Overrides the inflated layout so the separator text is as tall as button_height. It
            // is padded on the left by padding_x4 and on the top by padding_x1.
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.button_height)));

            textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_x4), context.getResources()
                    .getDimensionPixelSize(R.dimen.padding_x1), 0, 0);
        }
    }

    /**
     * Package-private callback that receives the bound position and device of a clicked device
     * row.
     */
    interface OnItemClickListener {
        void onItemClick(int position, Device device);
    }
}
