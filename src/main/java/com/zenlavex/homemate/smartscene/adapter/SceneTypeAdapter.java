/*
 * Offers a fixed list of seven scene types to pick from, each row showing the type's name and icon
 * plus a mark on the selected type. Row positions 0 to 6 map to types 3 to 9, and setSelectedType
 * redraws the list so the mark moves.
 */
package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.SceneUtils;

public class SceneTypeAdapter extends BaseAdapter {

    private Resources resources;
    private int selectedType;

    public SceneTypeAdapter(Context context, int selectedType) {
        this.selectedType = selectedType;
        resources = context.getResources();
    }

    /**
     * Calling notifyDataSetChanged here makes the visible rows rebind, so the mark moves without
     * the caller refreshing the list.
     */
    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is fixed at seven, matching types 3 through 9 as computed in getView.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, which is 3 less than that row's scene type.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SceneTypeHolder holder;
        if (convertView == null) {
            holder = new SceneTypeHolder();
            convertView = View.inflate(parent.getContext(), R.layout.scene_pick_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.typeIcon_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.typeName_tv);
            holder.selectMarkView = (ImageView) convertView.findViewById(R.id.scene_icon_select_mark);
            convertView.setTag(holder);
        } else {
            holder = (SceneTypeHolder) convertView.getTag();
        }
        // listed scene types start at type 3
        int type = position + 3;

        // For example, with selectedType 5 only position 2 shows the mark. INVISIBLE rather than
        // GONE keeps the mark's space, so names stay aligned across rows.
        if (type == selectedType) {
            holder.selectMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.selectMarkView.setVisibility(View.INVISIBLE);
        }
        holder.nameView.setText(SceneUtils.getSceneNameRes(type));

        int sceneIcon = SceneUtils.getSceneIconRes(type);
        holder.iconView.setImageResource(sceneIcon);
        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped instead of reaching the base observable, which rejects null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    class SceneTypeHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView selectMarkView;
    }
}
