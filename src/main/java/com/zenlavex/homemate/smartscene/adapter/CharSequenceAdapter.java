/*
 * Shows a list of ready-made CharSequence items, one per row, reusing the failed-binding row
 * layout with only its first text view filled.
 */
package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;

import java.util.List;

public class CharSequenceAdapter extends BaseAdapter {

    private Context context;
    private List<CharSequence> texts;

    public CharSequenceAdapter(List<CharSequence> texts) {
        // Rows are inflated with the application-wide context, so no caller context is needed.
        this.context = ViHomeProApp.getGlobalContext();
        this.texts = texts;
    }

    @Override
    public int getCount() {
        // The list passed in must not be null, because size is called on it directly.
        return texts.size();
    }

    @Override
    public Object getItem(int position) {

        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CharSequenceHolder holder;
        if (convertView == null) {
            holder = new CharSequenceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_fail, parent, false);
            holder.roomNameView = (TextView) convertView.findViewById(R.id.roomName_tv);
            holder.deviceNameView = (TextView) convertView.findViewById(R.id.deviceName_tv);
            convertView.setTag(holder);
        } else {
            holder = (CharSequenceHolder) convertView.getTag();
        }
        CharSequence text = texts.get(position);

        // Setting the CharSequence as is keeps any spans the caller put on it, such as colored
        // parts.
        holder.roomNameView.setText(text);

        // The second text view is hidden on every bind, recycled rows included.
        holder.deviceNameView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped instead of reaching the base observable, which rejects null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    private class CharSequenceHolder {
        private TextView deviceNameView;
        private TextView roomNameView;
    }

}
