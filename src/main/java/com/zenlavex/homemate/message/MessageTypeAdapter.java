/*
 * Lists every CommonMessageType constant as a tappable row, in enum declaration order, and reports
 * taps to a listener. Selection is read from the enum constants themselves through
 * isMessageTypeSelect, so the adapter keeps no selection of its own, and a change there shows only
 * once the list rebinds its rows.
 */
package com.zenlavex.homemate.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

public class MessageTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private OnMessageTypeClickListener listener;

    public MessageTypeAdapter(Context context, OnMessageTypeClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return CommonMessageType.values().length;
    }

    @Override
    public Object getItem(int position) {
        return CommonMessageType.values()[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the type's own index rather than the row position.
        return CommonMessageType.values()[position].getMessageTypeIndex();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused through the ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the item root's layout_ attributes are ignored and the
            // list assigns default params.
            convertView = inflater.inflate(R.layout.common_message_type_item, null);
            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_message_type);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_message_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.typeText.setText(CommonMessageType.values()[position].getMessageTypeNameResId());
        // Both branches set background and text color because a recycled row may still carry the
        // other state's styling.
        if (CommonMessageType.values()[position].isMessageTypeSelect()) {
            holder.typeLayout.setBackgroundResource(R.drawable.message_type_item_selected_selector);
            holder.typeText.setTextColor(context.getResources().getColorStateList(R.color.message_type_item_text_selected_selector));
        } else {
            holder.typeLayout.setBackgroundResource(R.drawable.message_type_item_normal_selector);
            holder.typeText.setTextColor(context.getResources().getColorStateList(R.color.message_type_item_text_normal_selector));
        }

        // The listener is replaced on each bind so a recycled row reports the position it now
        // shows, not the one it was inflated for.
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageTypeClick(CommonMessageType.values()[position]);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's two views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TextView typeText;
        RelativeLayout typeLayout;
    }

    interface OnMessageTypeClickListener {
        void onMessageTypeClick(CommonMessageType messageType);
    }
}
