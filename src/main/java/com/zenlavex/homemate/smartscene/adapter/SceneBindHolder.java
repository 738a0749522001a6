package com.zenlavex.homemate.smartscene.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.ActionView;

/**
 * The views of one action row: device icon and name, title and detail, the action, its delay and
 * the edit and delete buttons.
 */
public class SceneBindHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView titleView;
    public TextView detailView;
    public View editView;
    public TextView delayView;
    public ActionView actionView;
    public View deleteView;

    public SceneBindHolder(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.bind_icon_iv);
        nameView = (TextView) itemView.findViewById(R.id.bind_name_tv);
        titleView = (TextView) itemView.findViewById(R.id.bind_title_tv);
        detailView = (TextView) itemView.findViewById(R.id.bind_detail_tv);
        editView = itemView.findViewById(R.id.bind_edit_ll);
        delayView = (TextView) itemView.findViewById(R.id.bind_delay_tv);
        actionView = (ActionView) itemView.findViewById(R.id.bind_action_view);
        deleteView = itemView.findViewById(R.id.bind_delete_iv);
    }
}
