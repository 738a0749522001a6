package com.zenlavex.homemate.view.popup;

/**
 * One entry of a SelectMenuPopup.
 */
public class SelectMenu {
    public String mTitle;

    public SelectMenu(String title) {
        mTitle = title;
    }
}
