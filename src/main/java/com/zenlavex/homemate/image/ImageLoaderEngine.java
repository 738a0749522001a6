/*
 * Contract that ImageLoader delegates to, one method per facade operation. It covers
 * initialization, several ways of showing an image in an ImageView, loading without display, and
 * removal from the memory and disk caches.
 */
package com.zenlavex.homemate.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

@SuppressWarnings("unused")
public interface ImageLoaderEngine {

    void init(Context context);

    /**
     * 显示图片，见 {@link ImageLoader#display(String, ImageView)}
     */
    void displayImage(String imageUri, ImageView imageView);

    /**
     * Like displayImage, but reports loading events to the listener.
     */
    void displayImageWithListener(String imageUri, ImageView imageView, ImageLoadListener listener);

    /**
     * 显示图片，支持 DisplayImageOptions
     */
    void displayImageWithOptions(String imageUri, ImageView imageView, DisplayImageOptions options, ImageLoadListener listener);


    void displayRoundedImage(String imageUri, ImageView imageView, int cornerRadius);

    /**
     * 显示图片，见 {@link ImageLoader#displayLoading(String, ImageView)}
     */
    void displayImageRgb565(String imageUri, ImageView imageView);

    /**
     * 显示图片，见 {@link ImageLoader#displayFailed(String, ImageView)}
     */
    void displayImageCompact(String imageUri, ImageView imageView);

    /**
     * load 是加载得到一个 bitmap，不是显示到控件
     */
    Bitmap loadBitmap(String imageUri);

    /**
     * Loads without a target view; ImageLoader.loadImage(String) passes a null listener here.
     */
    void loadImage(String imageUri, ImageLoadListener listener);

    void removeMemoryCache(String imageUri);

    void removeDiskCache(String imageUri);

    void clearMemoryCache();

}
