/*
 * Backs a list of time zones, one row per PopupTimeZoneBean in list order. Each row shows the
 * bean's display name, and it shows the mark when the bean's id equals the id given at
 * construction.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

import java.util.List;

/**
 * Rows of the time zone list; the camera's current zone is marked.
 */
public class TimeZoneAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<PopupTimeZoneBean> timeZones;
    /**
     * Fixed for the adapter's life, so marking another zone needs a new adapter.
     */
    private final String selectedId;

    public TimeZoneAdapter(Context context, List<PopupTimeZoneBean> timeZones, String selectedId) {
        this.inflater = LayoutInflater.from(context);
        this.timeZones = timeZones;
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        return timeZones.size();
    }

    @Override
    public Object getItem(int position) {
        return timeZones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, since a bean carries no numeric id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one; both of its views are reset below, so no
        // old name or mark lingers.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_timezone, parent, false);
        }
        PopupTimeZoneBean bean = timeZones.get(position);
        ((TextView) convertView.findViewById(R.id.tv_timezone_name)).setText(bean.getTimeZoneDisplayName());
        // INVISIBLE rather than GONE keeps the mark's space in unmarked rows.
        convertView.findViewById(R.id.iv_timezone_selected).setVisibility(
                bean.getTimeZoneId().equals(selectedId) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
