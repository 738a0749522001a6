package com.zenlavex.homemate.device.music;

import com.zenlavex.homemate.model.device.music.Song;

/**
 * The player's "music_current_song" property: the song and its position (seconds).
 */
public class CurrentSongValue {
    private Song song;
    private int position;

    public Song getSong() {
        return song;
    }

    public int getPosition() {
        return position;
    }
}
