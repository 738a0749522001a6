/*
 * Lists linkages one per row and keeps its own selection list, which row clicks change and from
 * which each box is redrawn. Selection is matched by linkage id, so a new Linkage object with the
 * same id counts as already picked, and setData keeps the selection across a new list. The maxSize
 * limit is checked only when adding; removing a pick always works.
 */
package com.zenlavex.homemate.device.bind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Linkage;

import java.util.ArrayList;
import java.util.List;

/**
 * The family's automations to pick for an action, each with a box. At most maxSize may be picked
 * (0: no limit); getSelectedAutos gives the picked ones.
 */
public class AutomaticAdapter extends BaseAdapter {
    private final Context context;
    private final int maxSize;
    private List<Linkage> linkages = new ArrayList<>();
    private final ArrayList<Linkage> selected = new ArrayList<>();
    private int bindActionType;

    public AutomaticAdapter(Context context, List<Linkage> linkages, int maxSize) {
        this.context = context;
        this.maxSize = maxSize;
        setData(linkages);
    }

    /**
     * The kind of binding the automations are picked for.
     */
    public void setBindActionType(int bindActionType) {
        this.bindActionType = bindActionType;
    }

    public void setData(List<Linkage> linkages) {
        // A null list is shown as empty; a given list is kept by reference, not copied.
        this.linkages = linkages == null ? new ArrayList<Linkage>() : linkages;
        notifyDataSetChanged();
    }

    public ArrayList<Linkage> getSelectedAutos() {
        // Returns the adapter's own list, not a copy, so a caller's changes to it change which
        // boxes show as ticked on the next redraw.
        return selected;
    }

    @Override
    public int getCount() {
        return linkages.size();
    }

    @Override
    public Object getItem(int position) {
        return linkages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_select_automatic, parent, false);
        final Linkage linkage = linkages.get(position);
        ((TextView) view.findViewById(R.id.tv_automatic_name)).setText(linkage.getLinkageName());
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_automatic);
        // The box is drawn from the selection, not from its own clicks; any listener left on a
        // recycled box is cleared first, so setChecked triggers nothing.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(indexOf(linkage) >= 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOf(linkage);
                if (index >= 0) {
                    selected.remove(index);
                } else if (maxSize <= 0 || selected.size() < maxSize) {
                    selected.add(linkage);
                }
                checkBox.setChecked(indexOf(linkage) >= 0);
            }
        });
        return view;
    }

    private int indexOf(Linkage linkage) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getLinkageId().equals(linkage.getLinkageId())) {
                return i;
            }
        }
        return -1;
    }
}
