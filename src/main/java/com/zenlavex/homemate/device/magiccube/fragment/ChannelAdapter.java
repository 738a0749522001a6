/*
 * Binds CustomChannel items into list rows that show the channel number and name, with a section
 * header above the first row and above the row at splitPosition. The header at row 0 reads
 * public_channel when splitPosition is 0, and civ_common_channel otherwise. The header at
 * splitPosition reads public_channel. One shared click listener serves every row, and each row's
 * channel is attached as a tag so the listener can find it.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.content.Context;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.view.custom.adapter.CommonAdapter;
import com.zenlavex.homemate.view.custom.adapter.ViewHolder;

import java.util.List;

public class ChannelAdapter extends CommonAdapter {

    /**
     * Index of the first row in the second group; 0 means every row belongs to a single group
     * headed by public_channel.
     */
    private int splitPosition;
    private View.OnClickListener itemClickListener;

    @Override
    public void convert(ViewHolder holder, Object t) {
        bindChannel(holder, (CustomChannel) t);
    }

    /**
     * 自定义频道与公共频道的分界线
     *
     * @param position 分界线的位置角标
     */
    public void setSplitPosition(int position) {
        splitPosition = position;
    }

    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    public ChannelAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void bindChannel(ViewHolder holder, CustomChannel customChannel) {
        // With splitPosition 3, row 0 shows civ_common_channel, row 3 shows public_channel, and
        // every other row hides the header. The explicit GONE stops recycled rows from keeping an
        // old header.
        if (holder.getPosition() == 0) {
            holder.setVisibility(R.id.tv_channel_type, View.VISIBLE);
            if (splitPosition == 0) {
                holder.setText(R.id.tv_channel_type, mContext.getString(R.string.public_channel));
            } else {
                holder.setText(R.id.tv_channel_type, mContext.getString(R.string.civ_common_channel));
            }
        } else if (splitPosition > 0 && holder.getPosition() == splitPosition) {
            holder.setVisibility(R.id.tv_channel_type, View.VISIBLE);
            holder.setText(R.id.tv_channel_type, mContext.getString(R.string.public_channel));
        } else {
            holder.setVisibility(R.id.tv_channel_type, View.GONE);
        }
        // Concatenating with an empty string turns the channel value into text for the view.
        holder.setText(R.id.tv_channel_number, customChannel.getChannel() + "");
        holder.setText(R.id.tv_channel_name, customChannel.getChannelName());
        if (itemClickListener != null) {
            // The tag is set before the listener so the listener can read this row's CustomChannel
            // when the row is tapped.
            holder.setTag(R.id.ll_channel, customChannel);
            holder.setOnClickListener(R.id.ll_channel, itemClickListener);
        }

    }
}
