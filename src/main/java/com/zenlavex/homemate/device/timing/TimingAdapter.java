/*
 * Binds a list of timings to rows showing the time of day, the repeat days, an optional action
 * description and an on/off switch. Rows are recycled through a view holder stored as the view's
 * plain tag, while the Timing and a derived Action sit under keyed tags for click handlers. When a
 * Scene is given, rows hide the action area and carry no Action; otherwise each row builds one
 * from the timing's fields. updateList always replaces the data and refreshes.
 */
package com.zenlavex.homemate.device.timing;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.WeekUtil;
import com.zenlavex.homemate.view.custom.ActionView;
import com.zenlavex.homemate.view.custom.LineView;
import com.zenlavex.homemate.view.custom.SwitchButton;

import java.util.List;

public class TimingAdapter extends BaseAdapter {

    private static final String TAG = TimingAdapter.class.getSimpleName();
    private Context context;
    private List<Timing> timingList;
    private LayoutInflater inflater;
    /**
     * Attached to each switch once, when its row is inflated. It can identify the timing from the
     * switch's tag.
     */
    private View.OnClickListener clickListener;
    private Device device;
    /**
     * A non-null scene turns off the action part of every row.
     */
    private Scene scene;

    public TimingAdapter(Context context, List<Timing> timingList, View.OnClickListener clickListener,
                         Device device, Scene scene) {
        this.clickListener = clickListener;
        this.context = context;
        this.timingList = timingList;
        inflater = LayoutInflater.from(context);
        this.device = device;
        this.scene = scene;
    }

    @Override
    public int getCount() {
        return timingList == null ? 0 : timingList.size();
    }

    @Override
    public Object getItem(int position) {
        return timingList == null ? null : timingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TimingViewHolder holder;
        // Only a fresh row is inflated and wired; a recycled row reuses its holder. Everything
        // below must therefore reset each view for this position.
        if (view == null) {
            holder = new TimingViewHolder();
            view = inflater.inflate(R.layout.device_timing_item, viewGroup, false);
            holder.timeView = (TextView) view
                    .findViewById(R.id.tvTime);
            holder.tipView = (TextView) view
                    .findViewById(R.id.tvAction_tip);
            holder.weekView = (TextView) view
                    .findViewById(R.id.tvWeek);
            holder.switchButton = (SwitchButton) view
                    .findViewById(R.id.onOffButton);
            holder.switchButton.setOnClickListener(clickListener);
            holder.actionView = (ActionView) view.findViewById(R.id.av_bindaction);
            holder.bottomLine = (LineView) view.findViewById(R.id.bottom_line);
            view.setTag(holder);
        } else {
            holder = (TimingViewHolder) view.getTag();
        }

        Timing timing = timingList.get(position);
        String week = WeekUtil.getWeekText(context, timing.getWeek());
        String formatTime = TimeFormatUtils.formatTime(context, timing.getHour(), timing.getMinute());
        Action action = null;
        // For scene timings the action view is hidden and action stays null, so the row's
        // R.id.tag_action tag is null.
        if (scene != null) {
            holder.actionView.setVisibility(View.GONE);
        } else {
            holder.actionView.setVisibility(View.VISIBLE);

            String contentText = context.getResources().getString(R.string.device_timing_action_content);
            String timing_name = timing.getName();
            String timing_action = DeviceDisplayUtil.getTimingActionName(context, timing);
            // An empty name or the literal text "(null)" falls back to the generated action name.
            // For example, a name of "(null)" puts the device action text into the template.
            String actionName = TextUtils.isEmpty(timing_name) || timing_name.equals("(null)") ? timing_action : timing_name;
            contentText = String.format(contentText, actionName);
            action = new Action(timing.getDeviceId(), timing.getCommand(),
                    timing.getValue1(), timing.getValue2(), timing.getValue3(), timing.getValue4(),
                    contentText, timing.getThemeId());
            action.setUid(timing.getUid());
            action.setName(timing.getName());
            action.setFreq(timing.getFreq());
            action.setPluseNum(timing.getPluseNum());
            action.setPluseData(timing.getPluseData());
            action.setActionType(1);
            holder.tipView.setVisibility(View.GONE);
            holder.actionView.setActionIsPoint(action);
            holder.actionView.setTimingActionTextSize();
        }
        holder.timeView.setText(formatTime);
        holder.weekView.setText(week);
        // isPause 1 paints the row in the title colour and any other value in the muted line
        // colour, matching the switch state set below.
        if (timing.getIsPause() == 1) {
            holder.timeView.setTextColor(context.getResources().getColor(R.color.title_color));
            holder.actionView.setActionTextColor(context.getResources().getColor(R.color.title_color), true);
            holder.weekView.setTextColor(context.getResources().getColor(R.color.title_color));
        } else {
            holder.timeView.setTextColor(context.getResources().getColor(R.color.modify_floor_line));
            holder.actionView.setActionTextColor(context.getResources().getColor(R.color.modify_floor_line), true);
            holder.weekView.setTextColor(context.getResources().getColor(R.color.modify_floor_line));
        }
        holder.switchButton.setIsOn(timing.getIsPause() == 1 ? true : false);
        // Reset on every bind because rows are recycled. Otherwise the shared click listener would
        // read the timing of an earlier position.
        holder.switchButton.setTag(timing);
        // The keyed tags live beside the holder in the plain tag without replacing it.
        view.setTag(R.id.tag_timing, timing);
        view.setTag(R.id.tag_action, action);
        // The divider is hidden only under the last row.
        holder.bottomLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Replaces the list and notifies without comparing contents, even when the data is unchanged.
     */
    public void updateList(List<Timing> timingList) {
        this.timingList = timingList;
        notifyDataSetChanged();
    }

    class TimingViewHolder {
        TextView timeView;
        TextView tipView;
        TextView weekView;
        SwitchButton switchButton;
        LineView bottomLine;
        private ActionView actionView;
    }

    /**
     * Null observers are ignored; only non-null ones reach BaseAdapter.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
