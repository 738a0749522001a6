package com.zenlavex.homemate.constant;

/**
 * Values of the background-music player's commands.
 */
public class MusicConstants {
    /**
     * The status the play button asks for, by the current status: paused (0) asks to play (1),
     * playing (1) asks to pause (0).
     */
    public static final int[] PLAY_STATUS_VALUES = {1, 0};
    /**
     * The play mode that follows each mode (1 random, 2 circle, 3 single, 4 in order).
     */
    public static final int[] PLAY_MODE_VALUES = {1, 2, 3, 4, 1};
}
