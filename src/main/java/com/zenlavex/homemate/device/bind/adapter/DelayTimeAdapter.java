/*
 * Shows each preset delay as a row with its number plus the seconds unit, and a tick image on the
 * row whose value equals selectedTime. setSelectedTime redraws all rows. The content description
 * holds the bare number, so a tap handler can parse the delay without the unit.
 */
package com.zenlavex.homemate.device.bind.adapter;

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
 * The preset delays (seconds), the selected one ticked. Each row's content description is its
 * delay in seconds, which the screen reads back on a tap.
 */
public class DelayTimeAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> times;
    /**
     * Matched by value against each row; a value that is not in the list leaves every tick hidden.
     */
    private int selectedTime;

    public DelayTimeAdapter(Context context, List<Integer> times, int selectedTime) {
        this.context = context;
        this.times = times;
        this.selectedTime = selectedTime;
    }

    public void setSelectedTime(int selectedTime) {
        this.selectedTime = selectedTime;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_delay_time, parent, false);
        int time = times.get(position);
        TextView timeView = (TextView) view.findViewById(R.id.tv_delay_time);
        // For example, 30 is shown as 30 followed by the sec_unit string.
        timeView.setText(time + context.getString(R.string.sec_unit));
        ((ImageView) view.findViewById(R.id.iv_delay_selected)).setVisibility(time == selectedTime ? View.VISIBLE : View.INVISIBLE);
        // Only the bare number, such as "30", so Integer.parseInt can read it back.
        view.setContentDescription(String.valueOf(time));
        return view;
    }
}
