/*
 * Immutable bundle of image display settings made through the nested Builder. It holds
 * placeholders for loading, failure and an empty URI, memory and disk caching flags, EXIF
 * handling, scale type, decoding options and a load delay. Each Builder setter returns the Builder
 * for chaining, and build copies its current fields into a new instance. Later Builder changes do
 * not alter a built object, except through the shared decoding options.
 */
package com.zenlavex.homemate.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public class DisplayImageOptions {

    /**
     * A value of 0 means no resource id was given; the getters then fall back to the matching
     * Drawable field.
     */
    private final int imageOnLoadingRes;
    private final int imageOnFailRes;
    private final int imageForEmptyUriRes;

    private final Drawable imageOnLoadingDrawable;
    private final Drawable imageOnFailDrawable;
    private final Drawable imageForEmptyUriDrawable;

    @SuppressWarnings("FieldCanBeLocal")
    private final boolean cacheInMemory;
    @SuppressWarnings("FieldCanBeLocal")
    private final boolean cacheOnDisk;
    @SuppressWarnings("FieldCanBeLocal")
    private final boolean considerExifParams;

    private final ImageScaleType imageScaleType;
    /**
     * Holds the same BitmapFactory.Options object as the Builder, not a copy, so every instance
     * built from one Builder shares it.
     */
    private final BitmapFactory.Options decodingOptions;
    @SuppressWarnings("FieldCanBeLocal")
    private final int delayBeforeLoading;
    @SuppressWarnings("FieldCanBeLocal")
    private final Handler handler;

    private DisplayImageOptions(Builder builder) {
        this.imageOnLoadingRes = builder.imageOnLoadingRes;
        this.imageOnFailRes = builder.imageOnFailRes;
        this.imageForEmptyUriRes = builder.imageForEmptyUriRes;
        this.imageOnLoadingDrawable = builder.imageOnLoadingDrawable;
        this.imageOnFailDrawable = builder.imageOnFailDrawable;
        this.imageForEmptyUriDrawable = builder.imageForEmptyUriDrawable;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.considerExifParams = builder.considerExifParams;
        this.imageScaleType = builder.imageScaleType;
        this.decodingOptions = builder.decodingOptions;
        this.delayBeforeLoading = builder.delayBeforeLoading;
        this.handler = builder.handler;
    }

    /**
     * A non-zero resource id wins over the drawable. After imageOnLoading(R.drawable.x), the
     * resource is loaded from res on each call; otherwise the stored drawable is returned, and it
     * may be null.
     */
    public Drawable getImageOnLoading(Resources res) {
        return imageOnLoadingRes != 0 ? res.getDrawable(imageOnLoadingRes) : imageOnLoadingDrawable;
    }

    public Drawable getImageOnFail(Resources res) {
        return imageOnFailRes != 0 ? res.getDrawable(imageOnFailRes) : imageOnFailDrawable;
    }

    public Drawable getImageForEmptyUri(Resources res) {
        return imageForEmptyUriRes != 0 ? res.getDrawable(imageForEmptyUriRes) : imageForEmptyUriDrawable;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public int getDelayBeforeLoading() {
        return delayBeforeLoading;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Defaults: no placeholders, no caching, EXIF ignored, IN_SAMPLE_POWER_OF_2 scaling, fresh
     * decoding options and no delay.
     */
    public static class Builder {

        private int imageOnLoadingRes = 0;
        private int imageOnFailRes = 0;
        private int imageForEmptyUriRes = 0;

        private Drawable imageOnLoadingDrawable = null;
        private Drawable imageOnFailDrawable = null;
        private Drawable imageForEmptyUriDrawable = null;

        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private boolean considerExifParams = false;

        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        /**
         * Created once per Builder; bitmapConfig writes into this object.
         */
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        private int delayBeforeLoading = 0;

        private Handler handler = null;

        public Builder imageOnLoading(int imageRes) {
            imageOnLoadingRes = imageRes;
            return this;
        }

        public Builder imageOnFail(int imageRes) {
            imageOnFailRes = imageRes;
            return this;
        }

        public Builder imageForEmptyUri(int imageRes) {
            imageForEmptyUriRes = imageRes;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        /**
         * Rejects null with IllegalArgumentException. Otherwise it sets inPreferredConfig on the
         * shared decoding options, which also affects instances already built from this Builder.
         */
        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            if (bitmapConfig == null)
                throw new IllegalArgumentException("bitmapConfig can't be null");
            decodingOptions.inPreferredConfig = bitmapConfig;
            return this;
        }

        /**
         * Stored as given, in milliseconds; no range check is made.
         */
        public Builder delayBeforeLoading(int delayInMillis) {
            this.delayBeforeLoading = delayInMillis;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }

}
