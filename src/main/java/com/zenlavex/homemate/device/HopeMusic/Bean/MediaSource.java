package com.zenlavex.homemate.device.HopeMusic.Bean;

/**
 * Where the player takes its sound from.
 */
public enum MediaSource {
    LOCAL(1), EXTERNAL(2), BLUETOOTH(3);

    private final int code;

    MediaSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The source of the code; LOCAL for an unknown one.
     */
    public static MediaSource code(int code) {
        for (MediaSource source : values()) {
            if (source.code == code) {
                return source;
            }
        }
        return LOCAL;
    }
}
