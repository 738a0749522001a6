/*
 * Forwards an image URL to the shared ImageLoader so it drops its cached copy.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.image.ImageLoader;

public class ImageCacheUtil {

    public static void clearImageCache(String imageUrl){
        ImageLoader.getInstance().clearCache(imageUrl);
    }
}
