package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level of the sound the microphone hears, as two bars (the spectrum value and the brightness
 * sent to the light, each 0 to 255).
 */
public class MusicVoiceAnimView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int left;
    private int right;

    public MusicVoiceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x4a, 0xb0, 0xff));
    }

    public void onFftDataCapture(int left, int right) {
        this.left = left;
        this.right = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / 2f;
        int height = getHeight();
        canvas.drawRect(0, height - height * Math.min(left, 255) / 255f, barWidth - 4, height, paint);
        canvas.drawRect(barWidth + 4, height - height * Math.min(right, 255) / 255f, getWidth(), height, paint);
    }
}
