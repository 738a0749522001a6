package com.zenlavex.homemate.device.HopeMusic.Bean;

import com.zenlavex.homemate.model.device.music.Song;

import java.util.ArrayList;

/**
 * A page of a background-music player's songs and how many it holds.
 */
public class DeviceSongBean {
    private int total;
    private ArrayList<Song> musicList;

    public int getTotal() {
        return total;
    }

    public ArrayList<Song> getMusicList() {
        return musicList;
    }
}
