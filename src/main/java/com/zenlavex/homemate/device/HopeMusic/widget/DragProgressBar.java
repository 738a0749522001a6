/*
 * Lays out a time label, a SeekBar taking the free width and a second label in one row. The left
 * label follows the bar both when code sets the progress and while the user drags. The listener is
 * told only when a drag ends, and values are seconds shown as m:ss.
 */
package com.zenlavex.homemate.device.HopeMusic.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A song's progress (seconds) that the user can drag, with the position on the left and the
 * length on the right; the listener gets the position dragged to.
 */
public class DragProgressBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final TextView leftText;
    private final TextView rightText;
    private final SeekBar seekBar;
    private OnDragProgressListener onDragProgressListener;

    public DragProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftText = new TextView(context);
        rightText = new TextView(context);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(leftText);
        // Zero width with weight 1 lets the bar fill whatever the two labels leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightText);
    }

    public void setOnDragProgressListener(OnDragProgressListener listener) {
        onDragProgressListener = listener;
    }

    public void setMax(long max) {
        // The SeekBar holds an int, so the long is cast.
        seekBar.setMax((int) max);
    }

    public void setProgress(long progress) {
        seekBar.setProgress((int) progress);
        // Set here as well, because SeekBar does not call onProgressChanged when the value is
        // unchanged.
        leftText.setText(com.zenlavex.homemate.device.HopeMusic.util.CommonUtil.timeTran(progress));
    }

    public void setRight_title(String title) {
        rightText.setText(title);
    }

    public void setRightTextColor(int color) {
        // Colours both labels, not just the right one.
        leftText.setTextColor(color);
        rightText.setTextColor(color);
    }

    public void setBarLineColor(int backgroundColor, int progressColor) {
        Drawable progressDrawable = seekBar.getProgressDrawable();
        // Tinting the whole drawable reaches every layer; the track layer is tinted again
        // afterwards, so this order leaves it in backgroundColor.
        progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        // Only a layered progress drawable has a separate track to colour; otherwise the progress
        // colour covers all of it.
        Drawable track = progressDrawable instanceof LayerDrawable
                ? ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.background) : null;
        if (track != null) {
            track.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
        seekBar.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setThumbBitmap(int resId) {
        seekBar.setThumb(getResources().getDrawable(resId));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        leftText.setText(com.zenlavex.homemate.device.HopeMusic.util.CommonUtil.timeTran(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (onDragProgressListener != null) {
            // Reported on release only, once per drag, with the position reached.
            onDragProgressListener.onProgressChange(seekBar.getProgress());
        }
    }

    public interface OnDragProgressListener {
        void onProgressChange(long progress);
    }
}
