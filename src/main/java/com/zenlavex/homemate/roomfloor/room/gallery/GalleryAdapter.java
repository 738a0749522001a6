/*
 * Supplies the default room images to a RecyclerView grid. The constructor fills imagePaths with a
 * fixed sequence of image identifiers. Each bind resolves an identifier to a thumbnail path
 * through RoomImageUtil. It shows the file from disk when present and otherwise hands the
 * identifier to RoomImageUtil.loadRoomImage. getImagePath maps a grid position back to its
 * identifier for the caller's result.
 */
package com.zenlavex.homemate.roomfloor.room.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds identifiers rather than file paths; the list order is the display order.
     */
    private List<String> imagePaths = new ArrayList<String>();

    public GalleryAdapter(Context context) {
        this.context = context;
        loadImageNames();
    }

    private void loadImageNames() {
        imagePaths.clear();
        RoomImageUtil.getDefaultImageCount();
        // Entries are added in a fixed, unsorted order, so position 0 shows identifier "12".
        // Changing this order changes which identifier each grid cell returns.
        imagePaths.add(String.valueOf(12));
        imagePaths.add(String.valueOf(1));
        imagePaths.add(String.valueOf(3));
        imagePaths.add(String.valueOf(6));
        imagePaths.add(String.valueOf(2));
        imagePaths.add(String.valueOf(7));
        imagePaths.add(String.valueOf(8));
        imagePaths.add(String.valueOf(9));
        imagePaths.add(String.valueOf(10));
        imagePaths.add(String.valueOf(4));
        imagePaths.add(String.valueOf(11));
        imagePaths.add(String.valueOf(5));
    }

    public String getImagePath(int position) {
        String path = null;
        // Returns null for an empty list or for a position at or past the end; negative positions
        // are screened by the caller's -1 check.
        if (imagePaths != null && imagePaths.size() > 0 && position < imagePaths.size()) {
            path = imagePaths.get(position);
        }
        return path;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((GalleryViewHolder)holder, position);
    }

    public  GalleryViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recycler_default_gallery, viewGroup, false);
        return new GalleryViewHolder(itemView);
    }

    public void bindItemViewHolder(GalleryViewHolder holder, int position) {
        String imagePath = RoomImageUtil.getRoomImagePath(context, -1, imagePaths.get(position), RoomImageUtil.ImageType.ROOM_THUMB);
        File file = new File(imagePath);
        if (file.exists()) {
            ImageLoader.getInstance().display("file://" + imagePath, holder.imageView);
        } else {
            RoomImageUtil.loadRoomImage(holder.imageView, RoomImageUtil.ImageType.ROOM_THUMB, imagePaths.get(position));
        }
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_iv);
        }
    }
}
