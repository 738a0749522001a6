package com.zenlavex.homemate.device.HopeMusic;

import com.zenlavex.homemate.device.HopeMusic.Bean.MusicStatus;

/**
 * Base of the background-music pages: the player's reports that the screen passes on to the page
 * shown. A page overrides the ones it shows.
 */
public class BaseFragment extends com.zenlavex.homemate.common.BaseFragment {

    public void onBack() {
    }

    public void onLoginSuccess() {
    }

    public void musicStatus(MusicStatus musicStatus) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void play(int id) {
    }

    public void pre() {
    }

    public void next() {
    }

    public void progress(long position) {
    }

    public void volumnInc() {
    }

    public void volumnDesc() {
    }

    public void mute(boolean mute) {
    }

    public void setvol(int vol) {
    }

    public void source(int source) {
    }

    public void effect(int effect) {
    }

    public void model(int model) {
    }

    public void locale(int local) {
    }

    public void playProgress(long progress) {
    }

    public void playFinish() {
    }

    public void netError() {
    }

    public void offline() {
    }
}
