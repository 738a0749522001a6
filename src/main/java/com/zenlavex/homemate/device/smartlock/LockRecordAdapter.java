/*
 * Feeds a pinned-section list with a flat row list that StatusListFlattener makes from records
 * grouped under date keys. Rows that are SectionItem objects are view type 0, drawn with the date
 * layout and pinned. Every other row is treated as a StatusRecord of type 1, showing its time and
 * text.
 */
package com.zenlavex.homemate.device.smartlock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.security.adapters.SectionItem;
import com.zenlavex.homemate.util.StatusListFlattener;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.view.custom.PinnedSectionListView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A lock's records by date, the dates pinned at the top while scrolling.
 */
public class LockRecordAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private final Context activity;
    /**
     * Mixes SectionItem headers and StatusRecord entries in display order, and is replaced
     * wholesale by setRecords.
     */
    private List<Object> rows;

    public LockRecordAdapter(LinkedHashMap<String, List<StatusRecord>> records, Context activity, String deviceId) {
        this.activity = activity;
        setRecords(records);
    }

    public void setRecords(LinkedHashMap<String, List<StatusRecord>> records) {
        rows = StatusListFlattener.flattenStatusRecords(records);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns. The list then only passes back a
        // convertView of the same type, so getView can reuse it without checking its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof SectionItem ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = rows.get(position);
        if (item instanceof SectionItem) {
            View section = convertView != null ? convertView : View.inflate(activity, R.layout.unstatusrecord_item, null);
            ((TextView) section.findViewById(R.id.dateTextView)).setText(((SectionItem) item).getTitle());
            return section;
        }
        StatusRecord record = (StatusRecord) item;
        View row = convertView != null ? convertView : View.inflate(activity, R.layout.item_status_record, null);
        ((TextView) row.findViewById(R.id.timeText)).setText(TimeFormatUtils.format(record.getTime() * 1000L, false));
        ((TextView) row.findViewById(R.id.statusRecordText)).setText(record.getText());
        return row;
    }
}
