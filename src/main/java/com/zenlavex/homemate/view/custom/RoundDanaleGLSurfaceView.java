package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.danale.video.view.opengl.DanaleGlSurfaceView;
import com.zenlavex.homemate.AttrIds;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * desc : 圆角的 SurfaceView
 */

public class RoundDanaleGLSurfaceView extends DanaleGlSurfaceView {

    private float radius;

    public RoundDanaleGLSurfaceView(Context context) {
        super(context);
    }

    public RoundDanaleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is the corner radius in pixels; without it the radius stays 0
        // and the corners stay square. The one-argument constructor never reads it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.CustomCurtainStyleable.RoundDanaleGLSurfaceView);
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
        // The rounded rectangle is intersected with any clip set by a parent, so both limit
        // drawing. The clip must come before super.draw so the video frames are cut too.
        canvas.clipPath(path);

        super.draw(canvas);
    }


}
