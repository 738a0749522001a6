package com.zenlavex.homemate.device.HopeMusic.Bean;

/**
 * The song a background-music player plays: name, singer, length (ms) and cover.
 */
public class MusicStatus {
    private String musName;
    private String musAut;
    private long musTime;
    private String musImg;

    public String getMusName() {
        return musName;
    }

    public String getMusAut() {
        return musAut;
    }

    public long getMusTime() {
        return musTime;
    }

    public String getMusImg() {
        return musImg;
    }
}
