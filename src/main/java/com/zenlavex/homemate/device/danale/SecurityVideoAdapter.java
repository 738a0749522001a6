/*
 * Shows security video push messages grouped by date, one list row per map key, in the map's
 * insertion order. Each row has a date heading and a container that getView clears and refills
 * with one divider line and one clickable line per FormatPushMsg, built in code rather than
 * inflated. A tap on a message line passes that message to PushMsgClickListener. New data comes
 * through updateGroups, which also refreshes the list.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.danale.video.comm.constant.PushMsgType;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.TimeFormatUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 安防录像适配器
 */
public class SecurityVideoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;

    /**
     * The LinkedHashMap keeps groups in insertion order, which is the row order; setGroups swaps
     * null for an empty map.
     */
    private LinkedHashMap<String, List<FormatPushMsg> > groups;
    private PushMsgClickListener listener;

    public void setGroups(LinkedHashMap<String, List<FormatPushMsg> > groups) {
        if (groups == null) {
            this.groups = new LinkedHashMap<String, List<FormatPushMsg> >();
        } else {
            this.groups = groups;
        }
    }

    /**
     * Resources and the inflater are taken from the context once because getView builds many views
     * for each row.
     */
    public SecurityVideoAdapter(Context context, LinkedHashMap<String, List<FormatPushMsg> > groups,PushMsgClickListener listener) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        setGroups(groups);
    }

    public void updateGroups(LinkedHashMap<String, List<FormatPushMsg> > groups) {
        setGroups(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        // A position maps to the key at the same index of keySet. The key array is rebuilt on each
        // call, so a lookup takes time linear in the group count. The return value is the message
        // list, not the date.
        return groups.get(groups.keySet().toArray()[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecurityVideoViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SecurityVideoViewHolder();
            convertView = inflater.inflate(R.layout.security_video_list_item, null);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_create_date);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_pushmsg_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SecurityVideoViewHolder) convertView.getTag();
        }

        // The key serves both as the heading text and as the lookup for this row's messages.
        final String date = (String) groups.keySet().toArray()[position];
        viewHolder.dateView.setText(date);
        List<FormatPushMsg> msgs = groups.get(date);
        final int count = msgs.size();
        // Recycled rows still hold the previous group's message views, so the container is emptied
        // before the new ones are added.
        viewHolder.container.removeAllViews();
        for(int i=0;i<count;i++){
            final FormatPushMsg pushMsg = msgs.get(i);

            View verticalLineView = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(3,resources.getDimensionPixelSize(R.dimen.danale_security_verticalLine_heigh));
            params.setMargins(resources.getDimensionPixelSize(R.dimen.danale_security_verticalLine_marginLeft),0,0,0);
            verticalLineView.setLayoutParams(params);
            verticalLineView.setBackgroundColor(resources.getColor(R.color.danale_security_msg_divile_color));
            viewHolder.container.addView(verticalLineView);


            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llLayoutParams;
            llLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same top dimension sets both the top and the bottom margin.
            llLayoutParams.setMargins(0,resources.getDimensionPixelSize(R.dimen.danale_security_time_marginTop),0,resources.getDimensionPixelSize(R.dimen.danale_security_time_marginTop));
            linearLayout.setLayoutParams(llLayoutParams);


            TextView time = new TextView(context);
            LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            timeLayoutParams.setMargins(0, 0, 30, 0);
            time.setLayoutParams(timeLayoutParams);
            time.setTextColor(context.getResources().getColor(R.color.dark));
            time.setTextSize(15);
            time.setText(TimeFormatUtils.formatDateTime(pushMsg.getPushMsg().getCreateTime()));
            linearLayout.addView(time);

            TextView typeTextView = new TextView(context);
            // Only MOTION and SOUND get a label; any other type leaves this new TextView empty.
            if (pushMsg.getPushMsg().getMsgType() == PushMsgType.MOTION)
                typeTextView.setText(R.string.detection_move);
            else if (pushMsg.getPushMsg().getMsgType() == PushMsgType.SOUND)
                typeTextView.setText(R.string.detection_sound);
            typeTextView.setTextColor(context.getResources().getColor(R.color.font_black));
            typeTextView.setTextSize(16);
            typeTextView.setSingleLine(true);
            typeTextView.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout.addView(typeTextView);

            ImageView rightArrow = new ImageView(context);
            LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            arrowLayoutParams.setMargins(40, 0, 0, 0);
            rightArrow.setLayoutParams(arrowLayoutParams);
            rightArrow.setImageResource(R.drawable.icon_arrow_right);
            linearLayout.addView(rightArrow);

            // The captured final pushMsg makes each line report its own message, whatever the loop
            // position.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPushMsgClick(pushMsg);
                }
            });
            viewHolder.container.addView(linearLayout);
        }


        return convertView;
    }

    class SecurityVideoViewHolder {
        TextView dateView;
        LinearLayout container;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped because the base observable rejects null when unregistering.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
