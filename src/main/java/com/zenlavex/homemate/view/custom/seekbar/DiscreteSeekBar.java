/*
 * A platform SeekBar whose change listener is adapted so that callbacks receive this
 * DiscreteSeekBar instead of a plain SeekBar. setOnProgressChangeListener wraps the given listener
 * in an OnSeekBarChangeListener that forwards each of the three events unchanged. Passing null
 * clears the listener. Progress runs in the SeekBar's own range of whole numbers.
 */
package com.zenlavex.homemate.view.custom.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar of whole steps between its min and max whose listener gets the bar itself.
 */
public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        // The wrapper replaces any listener set earlier through setOnSeekBarChangeListener, since
        // a SeekBar holds only one.
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // value is the SeekBar progress as is; fromUser is false for changes made through
                // setProgress.
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
