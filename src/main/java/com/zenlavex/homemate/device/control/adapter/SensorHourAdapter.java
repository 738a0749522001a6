/*
 * Lists a sensor's per-period readings in a RecyclerView, one plain centred TextView each. Each
 * item shows the time's hh:mm part, the average and min-max. setDataList replaces the list,
 * redraws and reports emptiness to the listener. getDateText gives the date part of an item's time
 * for the caller.
 */
package com.zenlavex.homemate.device.control.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.homemate.bo.SensorHourData;

import java.util.ArrayList;
import java.util.List;

/**
 * A sensor's readings per period, one column each: the time and the average with its range. The
 * listener hears whether there is anything to show.
 */
public class SensorHourAdapter extends RecyclerView.Adapter<SensorHourAdapter.HourHolder> {

    public interface EmptyStateListener {
        void setEmptyState(boolean isEmpty);
    }

    private final Context context;
    private final EmptyStateListener emptyStateListener;
    /**
     * Never null once constructed: a null list passed in is swapped for an empty one.
     */
    private List<SensorHourData> dataList;

    /**
     * @param dataType the kind of reading (as the data carries it)
     */
    public SensorHourAdapter(Context context, List<SensorHourData> dataList, int dataType, EmptyStateListener emptyStateListener) {
        this.context = context;
        this.emptyStateListener = emptyStateListener;
        setDataList(dataList);
    }

    public void setDataList(List<SensorHourData> dataList) {
        // A null list becomes an empty list. The listener is then told, on every call including
        // the one from the constructor, so it must not be null.
        this.dataList = dataList == null ? new ArrayList<SensorHourData>() : dataList;
        notifyDataSetChanged();
        emptyStateListener.setEmptyState(this.dataList.isEmpty());
    }

    /**
     * The date of the reading at index ("yyyy-MM-dd" of its time).
     */
    public String getDateText(int index) {
        String time = dataList.get(index).getTime();
        // A null time, or one shorter than 10 characters, is returned as is. Otherwise only the
        // first 10 characters, the date part, are kept.
        return time == null || time.length() < 10 ? time : time.substring(0, 10);
    }

    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 8 dp converted to pixels, so on a density-2 screen each side gets 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        return new HourHolder(view);
    }

    @Override
    public void onBindViewHolder(HourHolder holder, int position) {
        SensorHourData data = dataList.get(position);
        String time = data.getTime();
        // Characters 11 to 15 are the hour and minute when time has at least 16 characters in the
        // "yyyy-MM-dd HH:mm" shape. Shorter times are shown whole.
        String hour = time != null && time.length() >= 16 ? time.substring(11, 16) : time;
        ((TextView) holder.itemView).setText(hour + "\n" + data.getAverage() + "\n" + data.getMin() + "-" + data.getMax());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class HourHolder extends RecyclerView.ViewHolder {
        HourHolder(View itemView) {
            super(itemView);
        }
    }
}
