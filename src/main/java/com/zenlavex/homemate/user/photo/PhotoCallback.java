/*
 * Callbacks that PhotoSelector fires when the source choice is cancelled, and when cropping gives
 * a bitmap and file or fails.
 */
package com.zenlavex.homemate.user.photo;

import android.graphics.Bitmap;

import java.io.File;

public interface PhotoCallback {
    interface CancelListener {
        void onCancel();
    }

    interface CropListener {
        void onCropped(Bitmap picBitmap,File file);
        void onCropFailed();
    }
}
