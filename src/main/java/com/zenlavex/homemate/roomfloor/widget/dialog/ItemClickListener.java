package com.zenlavex.homemate.roomfloor.widget.dialog;

import android.widget.AdapterView;

/**
 * Told which item of an {@link ActionBottomDialog} was tapped.
 */
public interface ItemClickListener {
    void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id);
}
