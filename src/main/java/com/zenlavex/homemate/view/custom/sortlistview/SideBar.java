/*
 * Draws 27 index labels, A to Z and "#", in equal rows over the view's height, and turns the y of
 * a touch into one of them. While the finger is down, each move into a new row highlights it,
 * tells the listener its letter and shows it in the optional TextView. Lifting or cancelling
 * clears the highlight and hides that TextView. Every touch event redraws the bar.
 */
package com.zenlavex.homemate.view.custom.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside a sorted list: touching a letter shows it large (the text view) and tells
 * the listener, which scrolls the list to it.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted row, -1 when none. It also keeps the listener from being told the
     * same letter twice in a row.
     */
    private int chosen = -1;
    private TextView textView;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() / (float) LETTERS.length;
        // The text is 80% of a row high but never more than 14sp.
        paint.setTextSize(Math.min(height * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.BLACK : Color.GRAY);
            // The baseline sits 20% of a row above the row's bottom. Example: height 540 gives
            // rows of 20px, so "A" is drawn at y=16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y=105 give 105/540*27 = 5.25, row 5, "F". The cast truncates
        // toward zero, so a y just above the top, such as -5, still lands on row 0. Rows outside 0
        // to 26 are skipped below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
        } else if (index >= 0 && index < LETTERS.length && index != chosen) {
            chosen = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Always true, so the bar keeps receiving the whole gesture.
        return true;
    }
}
