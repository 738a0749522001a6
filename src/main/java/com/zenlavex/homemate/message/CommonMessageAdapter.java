/*
 * Keeps its own list of messages and adds to it only through addMessages. The constructor loads
 * the first batch by replacing. Later batches are either put in front as newer or added at the end
 * as older. The sequence bounds report the current range of shown sequences. getView reuses
 * recycled rows and turns each message's time, scaled by 1000 to milliseconds, into date text.
 */
package com.zenlavex.homemate.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one type tab, newest first: text and time per row.
 */
public class CommonMessageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A list owned by the adapter: addMessages copies the caller's elements into it. Adding or
     * removing items in the caller's list afterwards does not change what is shown.
     */
    private final List<MessageCommon> messages = new ArrayList<>();

    public CommonMessageAdapter(Context context, List<MessageCommon> messages, CommonMessageType messageType) {
        this.context = context;
        addMessages(messages, false, true);
    }

    /**
     * Newer messages go on top, older ones at the end; replace drops the shown ones first.
     */
    public void addMessages(List<MessageCommon> list, boolean newer, boolean replace) {
        if (replace) {
            messages.clear();
        }
        if (list != null) {
            // Index 0 inserts the whole batch in front and keeps its internal order. For example,
            // shown [5,4] plus newer [7,6] gives [7,6,5,4], and older [3,2] appended then gives
            // [7,6,5,4,3,2].
            messages.addAll(newer ? 0 : messages.size(), list);
        }
        // Runs even when list is null, so a replace with null clears the visible rows.
        notifyDataSetChanged();
    }

    /**
     * The highest shown sequence, -1 when nothing is shown.
     */
    public int getMaxSequence() {
        // Starts at -1, so an empty adapter returns -1. Shown sequences [7,6,5] give 7.
        int max = -1;
        for (MessageCommon message : messages) {
            max = Math.max(max, message.getSequence());
        }
        return max;
    }

    /**
     * The lowest shown sequence, -1 when nothing is shown.
     */
    public int getMinSequence() {
        int min = -1;
        for (MessageCommon message : messages) {
            // Here -1 also means no value yet, so the first message seeds min and the rest only
            // lower it. Shown sequences [7,6,5] give 5.
            min = min == -1 ? message.getSequence() : Math.min(min, message.getSequence());
        }
        return min;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageCommon getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position. Prepending newer messages shifts the id of every row already
        // shown.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only the two texts are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_message, parent, false);
        }
        // Times are multiplied by 1000L before formatting. Using a long keeps large second counts
        // from overflowing int, for example 1,700,000,000 s becomes 1,700,000,000,000 ms.
        MessageCommon message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_message_text)).setText(message.getText());
        ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(TimeUtil.formatDateTime(message.getTime() * 1000L));
        return convertView;
    }
}
