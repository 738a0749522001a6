/*
 * Clips everything ImageView draws, background included, to a rounded rectangle by wrapping draw
 * in a save, clip and restore.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image (and background) drawn inside a rectangle with rounded corners.
 */
public class XCRoundRectImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fixed 8 dp corner radius scaled by density, e.g. 16 px on a density-2 screen, whatever
        // the view's size.
        float radius = 8 * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        // Restoring removes the clip so whatever is drawn after this view is not clipped.
        canvas.restore();
    }
}
