/*
 * Binds each CustomChannel row by writing its name and its channel number into two text views,
 * turning the number into text by concatenating it with an empty string.
 */
package com.zenlavex.homemate.device.magiccube.channel;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.view.custom.adapter.CommonAdapter;
import com.zenlavex.homemate.view.custom.adapter.ViewHolder;

import java.util.List;

/**
 * 自定义频道列表，显示频道名称和频道号
 */
public class CustomChannelAdapter extends CommonAdapter<CustomChannel> {


    public CustomChannelAdapter(Context context, List<CustomChannel> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, CustomChannel customChannel) {
        holder.setText(R.id.tv_channel_name, customChannel.getChannelName());
        holder.setText(R.id.tv_channel_number, customChannel.getChannel() + "");
    }
}
