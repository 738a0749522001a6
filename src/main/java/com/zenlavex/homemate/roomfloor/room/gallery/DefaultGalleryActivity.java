/*
 * Lets the user pick one of the built-in room images from a three-column grid and returns the
 * chosen image's identifier under "it_room_image_path". Any tap closes the screen. A result is set
 * only when the tapped position maps to a non-empty path.
 */
package com.zenlavex.homemate.roomfloor.room.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.roomfloor.drag.RecyclerTouchListener;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.decoration.SpaceGridDecoration;

public class DefaultGalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_gallery);
        initGallery();
    }

    private void initGallery() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.background_rv);
        final GalleryAdapter adapter = new GalleryAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceGridDecoration(this, 10));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                // A position of -1 means the holder is no longer bound. In that case no result is
                // set, and finish below still runs, leaving the result as cancelled.
                if (holder.getAdapterPosition() > -1) {
                    String imagePath = adapter.getImagePath(holder.getAdapterPosition());
                    if (!StringUtil.isEmpty(imagePath)) {
                        Intent intent = new Intent();
                        intent.putExtra("it_room_image_path", imagePath);
                        setResult(RESULT_OK, intent);
                    }
                }
                DefaultGalleryActivity.this.finish();
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {

            }
        });
    }


}
