/*
 * Shows the current family's rooms as a selectable RecyclerView list, one row per Room with its
 * display name and a background picture. setRooms copies the given rooms into the adapter's own
 * list and refreshes it. onBindViewHolder reads that list by position and highlights the row whose
 * index equals the position given to the constructor. It gets the picture through RoomImageUtil,
 * using a saved file when one exists and otherwise decoding the bundled drawable. release clears
 * and nulls the list, so it has to be the last call made on the adapter.
 */
package com.zenlavex.homemate.roomfloor.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.view.custom.XCRoundRectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 选择房间列表adapter
 */

public class RoomSelectAdapter extends RecyclerView.Adapter<RoomSelectAdapter.RoomViewHolder> {

    private Context context;
    private List<Room> rooms = new ArrayList<>();
    /**
     * Adapter index of the highlighted row; it is fixed at construction because no method here
     * changes it.
     */
    private int selectedPosition;
    private GradientDrawable selectedDrawable;
    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    public RoomSelectAdapter(Context context, int position) {
        this.context = context;
        this.selectedPosition = position;
        // Tints the selected-shape drawable with the app's topic colour string, which
        // Color.parseColor must be able to parse (for example #RRGGBB), or it throws
        // IllegalArgumentException.
        selectedDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_selected_room_shape);
        selectedDrawable.setColor(Color.parseColor(AppSettingUtil.getTopicColor()));
    }

    /**
     * Empties and drops both collections; afterwards rooms is null, so getItemCount, setRooms and
     * binding would throw NullPointerException and must not run after this.
     */
    public void release(){
        if (bitmapCache != null) {
            DebugLog.getDev().info("");
            bitmapCache.clear();
            bitmapCache = null;
        }
        if (rooms != null) {
            rooms.clear();
            rooms = null;
        }
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_select_room,parent,false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {

        Room room = rooms.get(position);
        // The display name comes from RoomFloorHelper, keyed by the current family id and the room
        // id, with the stored room name passed in as the fallback argument.
        String roomName = RoomFloorHelper.getRoomNameOrDefault(FamilyManager.getCurrentFamilyId(), room.getRoomId(), room.getRoomName());
        holder.nameText.setText(roomName);
        // Holders are recycled, so both branches set the marker image and the name background
        // explicitly; without the else branch a reused row would keep a stale highlight.
        if (position == selectedPosition) {
            // A non-empty font colour setting switches to the theme's selected drawable instead of
            // the built-in bg_selected_room image.
            if (!TextUtils.isEmpty(AppSettingUtil.getFontColor())) {
                holder.selectedImage.setImageDrawable(ThemeManager.getInstance().getSelectedDrawable(context));
            } else {
                holder.selectedImage.setImageResource(R.drawable.bg_selected_room);
            }
            holder.nameText.setBackgroundResource(R.drawable.bg_selected_room_shape);
            holder.nameText.requestLayout();
        } else {
            // Resource id 0 clears the selection marker image.
            holder.selectedImage.setImageResource(0);
            holder.nameText.setBackgroundResource(R.drawable.bg_select_room_shape);
            holder.nameText.requestLayout();
        }
        final Room bean = rooms.get(position);
        // Resolves the saved switch-sized image path from the image name, or from the room type
        // when the name is empty, falling back to the default image path.
        String sourcePath = RoomImageUtil.getRoomImagePath(context, room.getRoomType(), bean.getImgUrl(), RoomImageUtil.ImageType.ROOM_SWITCH);
        File roomBackgroundFile = new File(sourcePath);
        if (roomBackgroundFile.exists()) {
            DebugLog.getDev().info("背景图片存在" + "room=" + room.toString());
            ImageLoader.getInstance().displayFailed("file://" + sourcePath, holder.backgroundImage);
        } else {
            Bitmap bitmap = RoomImageUtil.decodeRoomBackground(bean.getRoomType(), bean.getImgUrl());
            if (bitmap != null) {
                holder.backgroundImage.setImageBitmap(bitmap);
            }
        }

    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    // ================================= API Area =========================================

    public void setRooms(List<Room> rooms) {
        // Copies into the adapter's own list, so later changes to the caller's list don't reach
        // the adapter; a null argument just empties it.
        this.rooms.clear();
        if (rooms != null) {
            this.rooms.addAll(rooms);
        }
        notifyDataSetChanged();
    }

    // ================================= ViewHolder ========================================

    class RoomViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        XCRoundRectImageView selectedImage;
        XCRoundRectImageView backgroundImage;

        RoomViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.room_name_tv);
            backgroundImage = (XCRoundRectImageView) itemView.findViewById(R.id.room_background_rriv);
            selectedImage = (XCRoundRectImageView) itemView.findViewById(R.id.room_selected_rriv);
        }
    }
}
