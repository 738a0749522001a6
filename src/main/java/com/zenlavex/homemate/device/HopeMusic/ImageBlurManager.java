package com.zenlavex.homemate.device.HopeMusic;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zenlavex.homemate.image.ImageLoader;

/**
 * Shows a song's cover.
 */
public class ImageBlurManager {

    /**
     * Loads the cover at url into imageView; without a url the view keeps its picture.
     */
    public static void downloadFile(ImageView imageView, String url) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().display(url, imageView);
        }
    }
}
