package com.zenlavex.homemate.device.HopeMusic.Bean;

/**
 * The player's sound effect.
 */
public enum SoundEffect {
    CLASSICAL(0), MODERN(1), ROCK(2), POPULAR(3), DANCE(4), ORIGINAL(5);

    private final int code;

    SoundEffect(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The effect of the code; ORIGINAL for an unknown one.
     */
    public static SoundEffect code(int code) {
        for (SoundEffect effect : values()) {
            if (effect.code == code) {
                return effect;
            }
        }
        return ORIGINAL;
    }
}
