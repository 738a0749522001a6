/*
 * Binds Channel rows for a list grouped by type, where the caller supplies the list plus two maps
 * from type to that type's first and last channel. Each row shows the channel name. A row shows
 * the type heading only if it is its type's first channel, and hides its bottom divider if it is
 * its type's last channel or the final row. The row whose name equals the selected name gets a
 * check mark. Each row carries its Channel as a tag on the clickable layout, so the shared click
 * listener can read it back.
 */
package com.zenlavex.homemate.device.magiccube.channel;

import android.content.Context;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Channel;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.adapter.CommonAdapter;
import com.zenlavex.homemate.view.custom.adapter.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道列表，按类别分组显示
 */
public class ChannelAdapter extends CommonAdapter<Channel> {
    private String selectedName;
    private Map<Integer, Channel> firstChannels;//每个类别的第一个
    private View.OnClickListener itemClickListener;
    private Map<Integer, Channel> lastChannels;
    /**
     * Headings exist for types 1 to 3 only, so the first channel of any other type would get a
     * null heading text.
     */
    private Map<Integer, String> typeNames = new HashMap<>();//频道列表显示这一项就显示类别名称


    public ChannelAdapter(Context context, List<Channel> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
        typeNames.put(1, context.getString(R.string.channel_type_cctv));
        typeNames.put(2, context.getString(R.string.channel_type_satellite));
        typeNames.put(3, context.getString(R.string.channel_type_local));
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * The map is kept by reference, so a caller that clears and refills the same map changes the
     * next binding without calling this again; a null or empty map means no headings are shown.
     */
    public void setFirstChannels(Map<Integer, Channel> firstChannels) {
        this.firstChannels = firstChannels;
    }

    public void setLastChannels(Map<Integer, Channel> lastChannels) {
        this.lastChannels = lastChannels;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void convert(ViewHolder holder, Channel channel) {
        Channel firstChannel = null;
        Channel lastChannel = null;
        if (!CollectionUtil.isEmpty(firstChannels)) {
            firstChannel = firstChannels.get(channel.getType());
        }
        if (!CollectionUtil.isEmpty(lastChannels)) {
            lastChannel = lastChannels.get(channel.getType());
        }
        holder.setText(R.id.device_name_zh, channel.getChannelName());
        // Matched by type and name, not by object identity. If type 1 is loaded as channels named
        // X, Y, Z, only X's row shows the type-1 heading, even when X is a fresh object from a
        // reload.
        if (isSameChannel(firstChannel, channel)) {
            holder.setVisibility(R.id.catalog, View.VISIBLE);
            holder.setText(R.id.catalog, typeNames.get(channel.getType()));
        } else {
            holder.setVisibility(R.id.catalog, View.GONE);
        }

        if (isSameChannel(lastChannel, channel)) {
            holder.setVisibility(R.id.view_line_bottom, View.GONE);
        } else {
            holder.setVisibility(R.id.view_line_bottom, View.VISIBLE);
        }
        // This overrides the per-type rule: the final row never shows a bottom line, even when no
        // last-channel map is filled, as happens during a search.
        if (holder.getPosition() == mDatas.size() - 1) {
            holder.setVisibility(R.id.view_line_bottom, View.GONE);
        }
        // Selection is by name, so every row carrying that name gets the check mark.
        if (!StringUtil.isEmpty(selectedName) && selectedName.equals(channel.getChannelName())) {
            holder.setVisibility(R.id.imageChoice, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageChoice, View.GONE);
        }
        // The tag is set on the same view that gets the listener, so the listener can recover the
        // Channel from the clicked view.
        holder.setTag(R.id.rl_brand_layout, channel);
        holder.setOnClickListener(R.id.rl_brand_layout, itemClickListener);
    }

    /**
     * Returns false when either channel is null or the second has an empty name, so unnamed
     * channels never get a heading and never lose their divider.
     */
    private boolean isSameChannel(Channel first, Channel second) {
        if (first != null && second != null && first.getType() == second.getType()
                && !StringUtil.isEmpty(second.getChannelName()) && second.getChannelName().equals(first.getChannelName())) {
            return true;
        }
        return false;
    }
}
