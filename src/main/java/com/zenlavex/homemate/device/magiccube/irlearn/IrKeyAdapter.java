/*
 * Feeds IR key buttons to an adapter view: each KKIr becomes one IrKeyButton in a recycled row,
 * and clicks and long presses on a key go to the two listeners passed to the constructor. In learn
 * mode with fewer than 30 keys, setData appends an empty entry, and getView draws it as an add
 * cell that opens EditIrButtonActivity for the device. Select mode marks the key whose fid equals
 * the selected action's value2. Callers swap data through updateData, which rebuilds the list and
 * then notifies the view.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.device.magiccube.listener.IrKeyListener;
import com.zenlavex.homemate.device.magiccube.listener.IrKeyLongClickListener;
import com.zenlavex.homemate.view.custom.IrKeyButton;

import java.util.ArrayList;
import java.util.List;

public class IrKeyAdapter extends BaseAdapter {
    /**
     * Holds the keys on show, plus the trailing empty add entry in learn mode. It is the caller's
     * own list, not a copy, so the add entry is appended to the list that was passed in.
     */
    private List<KKIr> irList;
    private final String tag = IrKeyAdapter.class.getSimpleName();

    private Context context;
    private boolean isFull = false;

    protected boolean selectMode = false;
    protected Action selectedAction;

    private boolean learnMode;
    private IrKeyListener keyClickListener;
    private IrKeyLongClickListener keyLongClickListener;
    private Device device;

    @Override
    public Object getItem(int position) {
        return getIr(position);
    }

    public IrKeyAdapter(Context context, List<KKIr> list, boolean learnMode,
                        IrKeyListener l, IrKeyLongClickListener longL, Device device) {
        this.context = context;
        setData(list, learnMode);
        this.learnMode = learnMode;
        this.keyClickListener = l;
        this.keyLongClickListener = longL;
        this.device = device;
    }

    /**
     * A null list becomes a new empty list, so getCount and getView never meet null here; in learn
     * mode that empty list still gets the add entry and shows a single add cell.
     */
    public void setData(List<KKIr> irList, boolean learnMode) {
        if (irList == null) {
            this.irList = new ArrayList<KKIr>();
        } else {
            this.irList = irList;
        }
        // isFull is true only for exactly 30 incoming keys. The count is taken before the add
        // entry is appended, so the entry never makes the list look full.
        isFull = this.irList.size() == 30;
        // In learn mode an empty entry is appended as the "add key" button
        if (learnMode && this.irList.size() < 30) {
            KKIr ir = new KKIr();
            this.irList.add(ir);
        }
    }

    /**
     * setData reads the learnMode parameter rather than the field, so storing the field afterwards
     * is enough before getView runs again on notifyDataSetChanged.
     */
    public void updateData(List<KKIr> irList, boolean learnMode) {
        setData(irList, learnMode);
        this.learnMode = learnMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return irList == null ? 0 : irList.size();
    }

    public KKIr getIr(int position) {
        return irList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KKIr ir = getIr(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_adapter, null);
            holder.button = (IrKeyButton) convertView.findViewById(R.id.irKeyButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the colour and selected state are set again on every bind;
        // otherwise a reused view would keep what its last key had.
        holder.button.setTextColor(Color.parseColor("#4a4a4a"));
        if (selectMode && selectedAction != null && selectedAction.getValue2() == ir.getFid()) {
            holder.button.setSelected(true);
        } else {
            holder.button.setSelected(false);
        }
        // Example: 29 keys in learn mode give 30 items, with the empty entry at position 29, which
        // passes every test here. Exactly 30 keys set isFull, so there is no add cell. With more
        // than 30 keys nothing is appended and the last position is past 29, so the last real key
        // is drawn normally.
        if (position == irList.size() - 1 && learnMode && position <= 29 && !isFull) {
            holder.button.setBackgroundResource(R.drawable.btn_custom_remote_control_add_selector);
            holder.button.setText("");
            // A recycled view may still hold a key's long click listener, so it is cleared for the
            // add cell.
            holder.button.setOnLongClickListener(null);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditIrButtonActivity.class);
                    intent.putExtra("device", device);
                    // A new key is not learned yet.
                    intent.putExtra("is_start_learn", false);
                    intent.putExtra("operation_type", 0);
                    context.startActivity(intent);
                }
            });
        } else {
            // A key counts as learned only when its pulse string is non-empty.
            holder.button.setLearned(!TextUtils.isEmpty(ir.getPluse()));
            holder.button.setStartLearn(learnMode);
            holder.button.setKkIr(ir);
            holder.button.setText(ir.getfName());

            // The anonymous listeners below capture this final copy, so each one reports the
            // button of the row it was bound with.
            final IrKeyButton button = holder.button;

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyClickListener.onIrKeyClick(button);
                }
            });
            holder.button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    keyLongClickListener.onIrKeyLongClick(button);
                    // The long press is consumed, so the click listener does not also fire when
                    // the finger lifts.
                    return true;
                }
            });
        }
        return convertView;
    }

    public void setSelectedAction(Action action) {
        this.selectedAction = action;
    }

    public void setSelectMode(boolean flag) {
        selectMode = flag;
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // android.database.Observable throws IllegalArgumentException for a null observer, so a
        // null is ignored here instead of being passed on.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Kept as the row's tag so a recycled row skips the findViewById lookup.
     */
    private static class ViewHolder {
        IrKeyButton button;
    }
}
