package com.zenlavex.homemate.device.HopeMusic.listener;

import com.zenlavex.homemate.model.device.music.Song;

public interface OnSelectedSongListener {
    /**
     * A song of the list was tapped.
     */
    void onSelectedSong(Song song, boolean isFavorite, boolean isPlaying);
}
