/*
 * Turns a list of WidgetItem entries into rows for a device collection widget. Each row shows the
 * item's name, an icon picked from the device looked up by the item's id and from the item's
 * status, and a click fill-in intent carrying that id and the row position. Rows come only from
 * what setItems last stored: onDataSetChanged reloads nothing, so the list must be set before the
 * host asks for the count and the views. onDestroy empties the list.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.WidgetItem;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceWidgetFactory implements
        RemoteViewsService.RemoteViewsFactory {

    private final Context context;

    /**
     * Owned by this factory. setItems copies entries into it rather than keeping the caller's
     * list, so later changes to that list do not reach the rows.
     */
    private List<WidgetItem> items;
    /**
     * Overwritten by every getViewAt call, so it only ever holds the most recently built row.
     */
    private RemoteViews remoteViews;

    public DeviceWidgetFactory(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        DebugLog.getWidgetLogger().debug("onCreate" + this);

    }

    @Override
    public void onDataSetChanged() {
        DebugLog.getWidgetLogger().debug("onDataSetChanged" + this);

    }

    @Override
    public void onDestroy() {
        items.clear();
        DebugLog.getWidgetLogger().error("onDestroy" + this);
    }

    @Override
    public int getCount() {
        DebugLog.getWidgetLogger().debug("getCount" + items.size() + this);
        return items.size();
    }


    /**
     * Replaces the whole contents. A null or empty argument leaves the factory with zero rows.
     */
    public void setItems(List<WidgetItem> items) {
        DebugLog.getWidgetLogger().debug("resetListData" + (items == null ? 0 : items.size()) + this);
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        DebugLog.getWidgetLogger().debug("getViewAt" + this);
        RemoteViews row = null;
        // A position outside the list, or a null item, yields a null row.
        if (position >= 0 && position < items.size()) {
            WidgetItem item = items.get(position);
            if (item == null) {
                return null;
            }
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.device_widget_layout_item);
            Device device = DeviceDao.getInstance().getDeviceById(item.getDeviceId());
            DebugLog.getWidgetLogger().debug("" + item.getWidgetName());
            remoteViews.setTextViewText(R.id.name, item.getWidgetName());
            // The third argument is true only when the status parses to 0, e.g. "0" gives true and
            // "1" gives false. A non-numeric status throws NumberFormatException.
            remoteViews.setImageViewResource(R.id.icon, DeviceDisplayUtil.getDeviceIconRes(device, false, Integer.parseInt(item.getStatus()) == 0));
            row = remoteViews;
            // The host merges these extras into the click template set on the widget, so the
            // launched component can read "deviceId" and "position".
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("deviceId", item.getDeviceId());
            fillInIntent.putExtra("position", position);
            remoteViews.setOnClickFillInIntent(R.id.item_root_layout, fillInIntent);

        }
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The id is the row index, and hasStableIds reports true for it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


}
