package com.zenlavex.homemate.view.custom.pulltorefresh;

/**
 * The direction a PullRefreshView is scrolled in.
 */
public interface OnUpDownListener {
    void onScrollUp();

    void onScrollDown();
}
