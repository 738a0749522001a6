package com.zenlavex.homemate.base;

/**
 * The screen side of a presenter: its waiting state and short messages.
 */
public interface BaseView {
    void showProgress(boolean show);

    void showToast(String text);
}
