package com.zenlavex.homemate.device.HopeMusic;

/**
 * What a music player was last reported doing: status (1 playing, 0 paused), play mode (1
 * random, 2 circle, 3 single, 4 in order), sound effect, source, volume, the song id and mute.
 */
public class PlayerStatus {
    private int status;
    private int model;
    private int effect;
    private int source;
    private int setvol;
    private int play;
    private boolean mute;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSetvol() {
        return setvol;
    }

    public void setSetvol(int setvol) {
        this.setvol = setvol;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
