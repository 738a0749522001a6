package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.zenlavex.homemate.AttrIds;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * desc : 圆角的 SurfaceView
 */

public class RoundRectangleSurfaceView extends SurfaceView {

    private float radius;

    public RoundRectangleSurfaceView(Context context) {
        super(context);
    }

    public RoundRectangleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 holds the corner radius in pixels, defaulting to 0, which means square corners.
        // Only this constructor reads it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.CustomCurtainStyleable.RoundRectangleSurfaceView);
        radius = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // 利用 Path 裁剪画布的方式实现圆角效果
        Path path = new Path();
        // 矩形的大小
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        DebugLog.getUiLogger().info("圆角半径：" + radius);

        // 圆角半径的大小
        float rx = radius;
        // 第一个指的是圆角的大小，第二个指的是圆角的方向，取顺时针还是逆时针填充
        path.addRoundRect(rectF, rx, rx, Path.Direction.CCW);
        // Intersect the inherited clip with this rounded rectangle. It has to be set
        // before super.draw, or the content would paint square corners.
        canvas.clipPath(path);

        super.draw(canvas);
    }


}
