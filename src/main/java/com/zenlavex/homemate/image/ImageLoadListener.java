/*
 * Callbacks for one image load. Each one gets the image URI and the target view. Failure adds the
 * Throwable, and completion adds the decoded Bitmap.
 */
package com.zenlavex.homemate.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of one image load (ImageLoader).
 */
public interface ImageLoadListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, Throwable failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
