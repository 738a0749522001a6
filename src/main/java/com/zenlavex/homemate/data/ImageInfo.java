package com.zenlavex.homemate.data;

/**
 * The "imageInfo" of an image upload reply: where the uploaded image can be loaded from.
 */
public class ImageInfo {
    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }
}
