/*
 * Supplies one IrKeyButton per infrared key to a list or grid. Each button gets a ControlData
 * built from remoteId and the key's pulse, plus the key's fname as text and its fid. A tap hands
 * the button to the ControlHost. setKeys swaps the keys and the remote id together and then
 * refreshes the views. A button shows as selected when highlighting is on and the selected
 * action's value2 equals the key's fid. Display style 1 uses the ALLone layout and adds an icon
 * above the text.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.device.magiccube.KeyIconLoader;
import com.zenlavex.homemate.device.magiccube.listener.ControlHost;
import com.zenlavex.homemate.view.custom.IrKeyButton;

import java.util.List;

/**
 * 红外按键适配器
 */
public class IrKeyAdapter extends BaseAdapter {
    /**
     * Highlighting needs both this flag and a non-null selectedAction. Their setters do not
     * refresh the views, so a change shows only at the next bind or after notifyDataSetChanged.
     */
    protected boolean highlightEnabled = false;
    protected Action selectedAction;
    private Context context;
    private List<IrData.IrKey> keys;
    /**
     * 0为默认按钮样式，1为ALLone样式
     */
    private int displayStyle;
    /**
     * When displayStyle is not 1, true inflates key_gv_item and false inflates
     * item_custom_adapter.
     */
    private boolean gridLayout;
    private ControlHost keyClickListener;
    private String label;
    private int remoteId;

    public IrKeyAdapter(Context context, List<IrData.IrKey> keys,
                        int remoteId, ControlHost keyClickListener, boolean gridLayout) {
        this.context = context;
        this.keys = keys;
        this.remoteId = remoteId;
        this.keyClickListener = keyClickListener;
        this.gridLayout = gridLayout;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Both fields are updated before the refresh, so rebuilt buttons pair the new keys with the
     * matching remote id.
     */
    public void setKeys(List<IrData.IrKey> keys, int remoteId) {
        this.keys = keys;
        this.remoteId = remoteId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys == null ? 0 : keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyButtonHolder holder;
        IrData.IrKey key = keys.get(position);
        // A fresh ControlData is built on every bind, so a recycled button always carries the
        // current remote and pulse.
        ControlData controlData = new ControlData(remoteId, key.pulse);
        // The layout is chosen only when a view is first inflated. A recycled view keeps the
        // layout it was created with, even if displayStyle or gridLayout changes later. Inflating
        // with a null parent means the root's layout params from XML are not applied.
        if (convertView == null) {
            holder = new KeyButtonHolder();
            if (displayStyle == 1) {//如果是ALLone样式
                convertView = LayoutInflater.from(context).inflate(R.layout.item_allone_light_common, null);
            } else if (!gridLayout) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_adapter, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.key_gv_item, null);
            }
            // All three layouts must contain a view with id irKeyButton.
            holder.keyButton = (IrKeyButton) convertView.findViewById(R.id.irKeyButton);
            convertView.setTag(holder);
        } else {
            holder = (KeyButtonHolder) convertView.getTag();
        }
        holder.keyButton.setControlData(controlData);
        holder.keyButton.setText(key.fname);
        holder.keyButton.setFid(key.fid);
        String widgetColor = "#4a4a4a";
        if (!TextUtils.isEmpty(widgetColor)) {
            holder.keyButton.setTextColor(Color.parseColor(widgetColor));
        } else {
            holder.keyButton.setTextColor(context.getResources().getColor(R.color.green));
        }
        holder.keyButton.setMatched(true);
        // If selectedAction's value2 is 12, only the button whose key fid is 12 is selected. Every
        // other button is set unselected explicitly, so recycled buttons drop a stale highlight.
        if (highlightEnabled && selectedAction != null
                && selectedAction.getValue2() == key.fid) {
            holder.keyButton.setSelected(true);
        } else {
            holder.keyButton.setSelected(false);
        }

        // The icon is touched only in ALLone style. setCompoundDrawables draws using the
        // drawable's bounds, so the bounds are set to its minimum size first. The null branch
        // clears an icon left on a recycled button.
        if (displayStyle == 1) {//如果是ALLone样式
            Drawable drawable = KeyIconLoader.getKeyDrawable(key.fid);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.keyButton.setCompoundDrawables(null, drawable, null, null);
            } else {
                holder.keyButton.setCompoundDrawables(null, null, null, null);
            }
        }
        // The listener is replaced on every bind. keyClickListener must be non-null when a key is
        // tapped.
        final KeyButtonHolder finalHolder = holder;
        holder.keyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyClickListener.onKeyClicked(finalHolder.keyButton);
            }
        });
        return convertView;
    }

    public void setSelectedAction(Action action) {
        this.selectedAction = action;
    }

    public void setHighlightEnabled(boolean b) {
        highlightEnabled = b;
    }

    /**
     * super.unregisterDataSetObserver throws an IllegalArgumentException for a null observer
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    private static class KeyButtonHolder {
        private IrKeyButton keyButton;
    }
}
