package com.zenlavex.homemate.image;

/**
 * How a loaded image is scaled down while decoding (see DisplayImageOptions).
 */
public enum ImageScaleType {
    NONE,
    NONE_SAFE,
    IN_SAMPLE_POWER_OF_2,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED
}
