/*
 * Turns a date-keyed map of a lock's status records into ListView rows. StatusListFlattener makes
 * a flat list of date sections and records, and the adapter puts one shared header view in front
 * of it. Four view types back the rows: header, empty note, date section and record. updateData
 * rebinds the same header to a new device and new records, but it does not notify the list itself.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.BaseFragmentActivity;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.security.adapters.SectionItem;
import com.zenlavex.homemate.util.StatusListFlattener;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The lock's page as a list: its status header first, then its records by date, or a note that
 * there are none yet (its help link goes to clickListener).
 */
public class RecordAdapter extends BaseAdapter {
    private final BaseFragmentActivity activity;
    private final View.OnClickListener clickListener;
    private List<Object> rows;
    /**
     * Built once, on the first updateData, and then kept. Its tag is the headerTag given at that
     * time; tags passed later are not applied.
     */
    private BleLockHearderLayout header;
    private NavigationBar navigationBar;

    /**
     * @param headerTag tag of the header row
     */
    public RecordAdapter(LinkedHashMap<String, List<StatusRecord>> recordMap, BaseFragmentActivity activity, Device device,
                         View.OnClickListener clickListener, String headerTag) {
        this.activity = activity;
        this.clickListener = clickListener;
        updateData(device, recordMap, headerTag);
    }

    public void setNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
        if (header != null) {
            header.setNavigationBar(navigationBar);
        }
    }

    public void updateData(Device device, LinkedHashMap<String, List<StatusRecord>> recordMap, String headerTag) {
        rows = StatusListFlattener.flattenStatusRecords(recordMap);
        if (header == null) {
            header = new BleLockHearderLayout(activity);
            header.setTag(headerTag);
        }
        // Rebound on every call with the current bar. When the constructor calls this,
        // setNavigationBar has not run yet, so the bar is still null.
        header.bindDevice(activity, device);
        header.setNavigationBar(navigationBar);
    }

    public boolean isShowingEmptyView() {
        return rows.isEmpty();
    }

    @Override
    public int getCount() {
        // The header row plus either the records or a single empty-note row: 0 records give 2
        // rows, and 5 records give 6.
        return 1 + Math.max(1, rows.size());
    }

    @Override
    public Object getItem(int position) {
        // Row 0 and the empty-note row have no item. Other rows are shifted by one for the header,
        // so position 3 is rows.get(2).
        return position == 0 || rows.isEmpty() ? null : rows.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        Object item = getItem(position);
        // A null item after the header can only be the empty note. Any other item is either a
        // SectionItem date heading or a StatusRecord, which getView casts to.
        return item == null ? 1 : item instanceof SectionItem ? 2 : 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            // The single header view is returned as it is, never a recycled convertView.
            return header;
        }
        if (type == 1) {
            // A recycled view always has this same type, because getViewTypeCount covers all four
            // types. The help listener is set again on every bind.
            View empty = convertView != null ? convertView : View.inflate(activity, R.layout.view_ble_lock_no_record, null);
            empty.findViewById(R.id.tv_empty_view_help_tip).setOnClickListener(clickListener);
            return empty;
        }
        if (type == 2) {
            View section = convertView != null ? convertView : View.inflate(activity, R.layout.unstatusrecord_item, null);
            ((TextView) section.findViewById(R.id.dateTextView)).setText(((SectionItem) getItem(position)).getTitle());
            return section;
        }
        View row = convertView != null ? convertView : View.inflate(activity, R.layout.item_status_record, null);
        // Record times are in seconds. Multiplying by 1000L gives the milliseconds TimeFormatUtils
        // takes, in long arithmetic (for example, 90 s becomes 90000 ms).
        StatusRecord record = (StatusRecord) getItem(position);
        ((TextView) row.findViewById(R.id.timeText)).setText(TimeFormatUtils.format(record.getTime() * 1000L, false));
        ((TextView) row.findViewById(R.id.statusRecordText)).setText(record.getText());
        return row;
    }
}
