/*
 * Adapts a map of day to alarm list into a list view, with one row per key in the map's insertion
 * order. Each row shows the key and the size of its list. A tap passes the key, not a message, to
 * the listener. updateData replaces the whole map and redraws.
 */
package com.zenlavex.homemate.device.danale.secondstage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.danale.FormatPushMsg;
import com.zenlavex.homemate.device.danale.PushMsgClickListener;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One row per day of a camera's alarm messages (the day and how many); tapping a row passes that
 * day's date string to the listener.
 */
public class PushMsgAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final PushMsgClickListener listener;
    private LinkedHashMap<String, List<FormatPushMsg>> msgMap;

    public PushMsgAdapter(Context context, LinkedHashMap<String, List<FormatPushMsg>> msgMap,
                          PushMsgClickListener listener, String uid) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.msgMap = msgMap;
        this.listener = listener;
    }

    public void updateData(LinkedHashMap<String, List<FormatPushMsg>> msgMap) {
        // A null map becomes an empty one, so after updateData the adapter never works on a null
        // map.
        this.msgMap = msgMap == null ? new LinkedHashMap<String, List<FormatPushMsg>>() : msgMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Copies all keys into an array on every call. The position is the key's insertion index,
        // so position 1 of keys A, B, C is B.
        return msgMap.keySet().toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row passed back as convertView is reused; a new one is inflated only when none is
            // given.
            convertView = inflater.inflate(R.layout.item_cloud_security_video, parent, false);
        }
        final String date = (String) getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_cloud_video_date)).setText(date);
        ((TextView) convertView.findViewById(R.id.tv_cloud_video_count)).setText(
                context.getString(R.string.cloud_video_count, msgMap.get(date).size()));
        // The click listener is replaced on every bind, so a reused row reports the day it now
        // shows rather than the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPushMsgClick(date);
            }
        });
        return convertView;
    }
}
