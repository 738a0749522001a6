/*
 * Shows a list of countdowns as rows, each with a remaining or total time, an action description
 * and an on/off switch. The owner builds the adapter with the list and one switch listener, then
 * swaps data through updateList. updateList compares the new list field by field with the current
 * one and calls notifyDataSetChanged only when something differs. Each row carries its Countdown
 * and a derived Action as view tags so click and switch handlers can read them back.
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
import com.zenlavex.homemate.bo.Countdown;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.view.custom.ActionView;
import com.zenlavex.homemate.view.custom.LineView;
import com.zenlavex.homemate.view.custom.SwitchButton;

import java.util.List;

public class CountdownAdapter extends BaseAdapter {

    private static final String TAG = CountdownAdapter.class.getSimpleName();
    private Context context;
    private List<Countdown> countdownList;
    private LayoutInflater inflater;
    /**
     * One listener serves the switch of every row. It is attached in the holder constructor and
     * again on each bind.
     */
    private SwitchButton.OnSwitchButtonOnOffListener listener;

    public CountdownAdapter(Context context, List<Countdown> countdownList, SwitchButton.OnSwitchButtonOnOffListener listener) {
        this.listener = listener;
        this.context = context;
        this.countdownList = countdownList;
        inflater = LayoutInflater.from(context);
    }

    /**是否有倒计时处于开启状态(isPause为1)*/
    public boolean allPaused() {
        // Returns true as soon as any countdown has isPause 1. A null list and an empty list both
        // give false.
        if (countdownList != null) {
            for (Countdown countdown : countdownList) {
                if (countdown.getIsPause() == 1) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public int getCount() {
        return countdownList == null ? 0 : countdownList.size();
    }

    @Override
    public Object getItem(int i) {
        return countdownList == null ? null : countdownList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view, so no state from an earlier
     * position can carry over into this one.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.device_countdown_item, viewGroup, false);
        CountdownViewHolder holder = new CountdownViewHolder(view);
        Countdown countdown = countdownList.get(i);
        DebugLog.getDebugLogger().debug("countdown:" + countdown);

        // Remaining time comes from the start time and the total duration. The exact string
        // "00:00:00" is what the branch below treats as elapsed.
        String remainTime = TimeUtil.formatRemaining(countdown.getStartTime(), countdown.getTime());
        DebugLog.getInfoLogger().info("remainTime=" + remainTime);

        String actionContent = context.getResources().getString(R.string.device_countdown_action_content);
        String countdown_action = DeviceDisplayUtil.getCountdownActionName(context, countdown);

        // A non-empty name replaces the generated action name before it goes into the content
        // template. For example, the name "Fan" fills the template with "Fan", while an empty name
        // keeps the device action text.
        String name = countdown.getName();
        if (!TextUtils.isEmpty(name)) {
            countdown_action = name;
        }
        countdown_action = String.format(actionContent, countdown_action);
        // The Action is rebuilt from the countdown's fields for the ActionView and the row tag.
        // Every such action gets actionType 1.
        Action action = new Action(countdown.getDeviceId(), countdown.getOrder(), countdown.getValue1(),
                countdown.getValue2(), countdown.getValue3(), countdown.getValue4(), countdown_action, countdown.getThemeId());
        action.setName(name);
        action.setFreq(countdown.getFreq());
        action.setPluseNum(countdown.getPluseNum());
        action.setPluseData(countdown.getPluseData());
        action.setActionType(1);

        holder.actionView.setAction(action);
        holder.pauseSwitch.setOnSwitchButtonOnOffListener(listener);
        // A countdown with isPause 1 that has not yet elapsed shows the live remaining time in
        // black with the switch on. Any other case, including isPause 1 with "00:00:00" left,
        // shows the full duration in grey with the switch off.
        if (countdown.getIsPause() == 1 && !remainTime.equals("00:00:00")) {
            holder.timeView.setText(remainTime);
            holder.actionView.setActionTextColor(context.getResources().getColor(R.color.black), true);
            holder.timeView.setTextColor(context.getResources().getColor(R.color.black));
            holder.pauseSwitch.setIsOn(true);
        } else {
            holder.timeView.setText(TimeUtil.formatMinutes(countdown.getTime()));
            holder.pauseSwitch.setIsOn(false);
            holder.actionView.setActionTextColor(context.getResources().getColor(R.color.gray_normal), true);
            holder.timeView.setTextColor(context.getResources().getColor(R.color.gray_normal));
        }

        if (i == getCount() - 1) {
        }

        // The switch tag lets the shared listener tell which countdown was toggled.
        holder.pauseSwitch.setTag(countdown);
        view.setTag(R.id.tag_countdown, countdown);
        view.setTag(R.id.tag_action, action);

        // Hides the divider under the last row only.
        holder.bottomLine.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Skips the refresh when the lists match. A null on either side never matches, so passing null
     * always replaces the list and notifies.
     */
    public void updateList(List<Countdown> countdownList) {
        if (isSameList(countdownList, this.countdownList)) {
            DebugLog.getInfoLogger().info("CountdownList  same");
        } else {
            this.countdownList = countdownList;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's views once per inflated row.
     */
    class CountdownViewHolder {
        TextView timeView;
        ActionView actionView;
        SwitchButton pauseSwitch;
        LineView bottomLine;

        public CountdownViewHolder(View view) {
            timeView = (TextView) view
                    .findViewById(R.id.tvTime);
            actionView = (ActionView) view.findViewById(R.id.actionView);
            bottomLine = (LineView) view.findViewById(R.id.bottom_line);
            pauseSwitch = (SwitchButton) view
                    .findViewById(R.id.cbIsPaused);
            pauseSwitch.setOnSwitchButtonOnOffListener(listener);
        }
    }

    /**数据集相等*/
    private boolean isSameList(List<Countdown> countdownList1, List<Countdown> countdownList2) {
        // Lists match only when both are non-null, the same size and equal position by position.
        // The same countdowns in a different order count as different.
        if (countdownList1 != null && countdownList2 != null && countdownList1.size() == countdownList2.size()) {
            int size = countdownList1.size();
            for (int i = 0; i < size; i++) {
                if (!isSameCountdown(countdownList1.get(i), countdownList2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**判断倒计时是否相等*/
    private boolean isSameCountdown(Countdown countdown1, Countdown countdown2) {
        // A null in any compared field, such as a missing name or uid, raises
        // NullPointerException. That exception is caught and counted as a difference, so the list
        // is refreshed. Fields not listed here, such as themeId or freq, do not affect the result.
        try {
            if (countdown1 == null
                    || countdown2 == null
                    || !countdown1.getCountdownId().equals(countdown2.getCountdownId())
                    || !countdown1.getDeviceId().equals(countdown2.getDeviceId())
                    || countdown1.getIsPause() != countdown2.getIsPause()
                    || !countdown1.getName().equals(countdown2.getName())
                    || !countdown1.getOrder().equals(countdown2.getOrder())
                    || countdown1.getStartTime() != countdown2.getStartTime()
                    || countdown1.getTime() != countdown2.getTime()
                    || countdown1.getValue1() != countdown2.getValue1()
                    || countdown1.getValue2() != countdown2.getValue2()
                    || countdown1.getValue3() != countdown2.getValue3()
                    || countdown1.getValue4() != countdown2.getValue4()
                    || !countdown1.getUid().equals(countdown2.getUid())) {
                return false;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * Ignores a null observer and forwards only non-null ones to BaseAdapter.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
