/*
 * Used as an image load listener, it collects every bitmap handed to onLoadingComplete and
 * recycles them together on recycleAll; the other callbacks do nothing.
 */
package com.zenlavex.homemate.image;

import android.graphics.Bitmap;
import android.view.View;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BitmapRecycler implements ImageLoadListener {

    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * The list is kept after recycling, so a later call sees the same bitmaps again; the
     * isRecycled check skips those, and null entries are skipped as well.
     */
    public void recycleAll() {
        DebugLog.getImageLogger().info("开始回收bitmap");
        if (!CollectionUtil.isEmpty((Collection) bitmaps)) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUrl, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUrl, View view, Throwable throwable) {

    }

    @Override
    public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
        if (bitmaps != null) {
            bitmaps.add(bitmap);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUrl, View view) {

    }
}
