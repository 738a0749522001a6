/*
 * Implements every ImageLoadListener callback as a no-op, for callers that must pass a listener
 * but ignore loading events; the loaded bitmap is not kept.
 */
package com.zenlavex.homemate.image;

import android.graphics.Bitmap;
import android.view.View;

public class EmptyImageLoadingListener implements ImageLoadListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, Throwable throwable) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
