/*
 * Shows the lock's fingerprint or password slots in a RecyclerView, one name string per slot. A
 * named slot shows its name with the normal or alarm icon. An empty slot shows a default name with
 * an "add" icon. The last position is always the emergency slot, whatever the list's size.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

public class FingerPasswordAdapter extends RecyclerView.Adapter {

    /**
     * Each entry is a slot's name; an empty or null entry marks a slot that has not been set.
     */
    private List<String> items;
    private Context context;
    /**
     * Chooses between the fingerprint and password icon and label sets; it is fixed at
     * construction.
     */
    private boolean isFingerprint;

    public FingerPasswordAdapter(Context context, boolean isFingerprint, List<String> items) {
        this.items = items;
        this.context = context;
        this.isFingerprint = isFingerprint;
    }

    /**
     * Swaps the whole list and redraws every row; a null list shows no rows.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public FingerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public FingerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_finger, parent, false);
        return new FingerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FingerViewHolder) holder, position);
    }

    public void bindItem(FingerViewHolder holder, int position) {
        String item = items.get(position);

        // A slot with a name shows that name. Its icon is the alarm variant for the last position
        // and the plain one otherwise.
        if (!StringUtil.isEmpty(item)) {
            holder.nameText.setText(item);
            if (isFingerprint) {
                if (position == getItemCount() - 1) {
                    holder.fingerImage.setImageResource(R.drawable.t1_fingerprint_alarm);
                } else {
                    holder.fingerImage.setImageResource(R.drawable.t1_fingerprint);
                }
            } else {
                if (position == getItemCount() - 1) {
                    holder.fingerImage.setImageResource(R.drawable.t1_password_alarm);
                } else {
                    holder.fingerImage.setImageResource(R.drawable.t1_password);
                }

            }
        } else {
            //显示默认的名称和图标
            if (isFingerprint) {
                // Unnamed fingerprint slots are numbered from one. With four slots, positions 0–2
                // show the common label followed by 1, 2 and 3, and position 3 shows the emergency
                // label.
                if (StringUtil.isEmpty(item)) {
                    if (position == getItemCount() - 1) {
                        //最后一个是紧急指纹
                        holder.nameText.setText(context.getString(R.string.title_emergency_finger));
                        holder.fingerImage.setImageResource(R.drawable.t1_fingerprint_alarm_add);
                    } else {
                        //正常指纹
                        holder.nameText.setText(context.getString(R.string.title_common_finger) + (position + 1));
                        holder.fingerImage.setImageResource(R.drawable.t1_fingerprint_add);
                    }
                }
            } else {
                //密码
                if (position == getItemCount() - 1) {
                    //最后一个是紧急密码
                    holder.nameText.setText(context.getString(R.string.title_emergency_password));
                    holder.fingerImage.setImageResource(R.drawable.t1_password_alarm_add);
                } else {
                    //正常密码
                    holder.nameText.setText(context.getString(R.string.title_common_password));
                    holder.fingerImage.setImageResource(R.drawable.t1_password_add);
                }
            }
        }
    }

    /**
     * Holds the icon and name views, so a bind does not look them up again.
     */
    public class FingerViewHolder extends RecyclerView.ViewHolder {

        private ImageView fingerImage;
        private TextView nameText;

        public FingerViewHolder(View itemView) {
            super(itemView);
            this.fingerImage = (ImageView) itemView.findViewById(R.id.iv_finger);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_finger_name);
        }
    }


}
