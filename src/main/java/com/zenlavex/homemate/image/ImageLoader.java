/*
 * Process-wide facade over image loading. Every display, load and cache call is forwarded to one
 * ImageLoaderEngine, which defaults to ImageLoaderImpl. A holder class creates the singleton
 * lazily, and the singleton also owns a BitmapRecycler that recycleBitmaps drains.
 */
package com.zenlavex.homemate.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zenlavex.homemate.image.loader.ImageLoaderImpl;

/**
 * 类似 ImageLoader
 */
@SuppressWarnings("unused")
public class ImageLoader {

    /**
     * Static and shared, so every ImageLoader uses the same engine instance.
     */
    private final static ImageLoaderEngine defaultEngine = new ImageLoaderImpl();


    private BitmapRecycler recycler;

    private ImageLoaderEngine engine = defaultEngine;

    private ImageLoader() {
        recycler = new BitmapRecycler();
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which gives thread-safe lazy
     * creation without locking.
     */
    private static final class ImageLoaderHolder {
        private final static ImageLoader instance = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return ImageLoaderHolder.instance;
    }

    public void init(Context context) {
        engine.init(context);
    }


    public void display(String imageUri, ImageView imageView) {
        engine.displayImage(imageUri, imageView);
    }


    public void display(String imageUri, ImageView imageView, ImageLoadListener listener) {
        engine.displayImageWithListener(imageUri, imageView, listener);
    }

    public void display(String imageUri, ImageView imageView, DisplayImageOptions options, ImageLoadListener listener) {
        engine.displayImageWithOptions(imageUri, imageView, options, listener);
    }

    public void display(String imageUri, ImageView imageView, int cornerRadius) {
        engine.displayRoundedImage(imageUri, imageView, cornerRadius);
    }

    public void displayLoading(String imageUri, ImageView imageView) {
        engine.displayImageRgb565(imageUri, imageView);
    }

    public void displayFailed(String imageUri, ImageView imageView) {
        engine.displayImageCompact(imageUri, imageView);
    }

    public Bitmap loadBitmap(String imageUri) {
        return engine.loadBitmap(imageUri);
    }

    /**
     * Passes a null listener through to the engine.
     */
    public void loadImage(String imageUri) {
        loadImage(imageUri, null);
    }

    public void loadImage(String imageUri, ImageLoadListener listener) {
        engine.loadImage(imageUri, listener);
    }


    /**
     * Removes the entry from the memory cache first and then from the disk cache.
     */
    public void clearCache(String imageUri) {
        removeFromMemory(imageUri);
        removeFromDisk(imageUri);
    }

    public void removeFromMemory(String imageUri) {
        engine.removeMemoryCache(imageUri);
    }

    public void removeFromDisk(String imageUri) {
        engine.removeDiskCache(imageUri);
    }

    public void clearMemory() {
        engine.clearMemoryCache();
    }

    /**
     * Only bitmaps that the recycler received as a load listener are recycled.
     */
    public void recycleBitmaps() {
        if (recycler != null) {
            recycler.recycleAll();
        }
    }
}
