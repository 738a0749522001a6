/*
 * Draws a three-step level indicator: three equal bars along the bottom two-sevenths of the view,
 * the first N filled in rising yellow shades and the rest outlined, with a centred label above
 * them. setProgress gets a two-element string array from ProgressLevelHelper for an rgb value and
 * redraws. onDraw parses element 0 as the filled-bar count and prints element 1 as the label;
 * until setProgress is called, two bars are filled.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.DensityUtil;
import com.zenlavex.homemate.util.ProgressLevelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 3档位进度条
 */
public class ThreeLevelView extends View {
    private  int levleCount = 3;
    private Context context;
    private int levelPadding;
    private int borderColor;
    private int levelTextColor;
    private Paint paint;
    private String[] levelArray;
    private int borderWidth;
    private  int levelTextSize;
    /**
     * One fill colour per bar, indexed by bar position; init adds them so index 0 is the lowest
     * shade.
     */
    private List<Integer> colorList = new ArrayList<>(levleCount);
    private float width,height;

    public ThreeLevelView(Context context) {
        super(context);
        init(context);
    }

    public ThreeLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThreeLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        levelPadding = DensityUtil.dpToPx(context,10.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        levelArray = new String[]{"2",context.getResources().getString(R.string.light_level2)};
        borderWidth = DensityUtil.dpToPx(context,1.0F);
        levelTextSize = DensityUtil.spToPx(context,18.0F);
        levelTextColor = context.getResources().getColor(R.color.black);
        borderColor = context.getResources().getColor(R.color.gray_white_simple);
        colorList.add(context.getResources().getColor(R.color.yellow_simple));
        colorList.add(context.getResources().getColor(R.color.yellow_middle));
        colorList.add(context.getResources().getColor(R.color.yellow_high));
    }

    public void setProgress(int rgb){
        levelArray = ProgressLevelHelper.getLevelTexts(context,rgb);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is taken from the view on the first draw where it is nonzero and kept after that;
        // while either side is still zero nothing is drawn.
        if(width ==0 || height==0){
            width = getWidth();
            height = getHeight();
        }
        if(width==0 || height==0)
        return;

        // The two gaps are taken out first and the rest is split evenly, e.g. width 300 and gap 30
        // give (300 - 60) / 3 = 80, so bar 1 spans x 110 to 190.
        float wLen = (width-(levleCount-1)*levelPadding)/levleCount;
        for(int i=0;i<levleCount;i++){
            // Element 0 must be a decimal integer string or parseInt throws; 0 leaves every bar
            // outlined and 3 or more fills all of them.
            if(i<Integer.parseInt(levelArray[0])){
                paint.setColor(colorList.get(i));
                paint.setStyle(Style.FILL);
            }else {
                paint.setStrokeWidth(borderWidth);
                paint.setColor(borderColor);
                paint.setStyle(Style.STROKE);
            }
            float top = height * 5 / 7;
            canvas.drawRect((i) * (wLen+levelPadding), top,
                    (i) * levelPadding + (i+1)*wLen, height, paint);
        }

        paint.setStyle(Style.FILL);
        paint.setTextSize(levelTextSize);
        paint.setColor(levelTextColor);
        // Style and colour are reset because the loop left the shared paint as the last bar set
        // it; the measured width centres the label, whose baseline sits at two-sevenths of the
        // height.
        float textWidth = paint.measureText(levelArray[1]);
        canvas.drawText(levelArray[1], width/2 - textWidth/2 , height*2/7 , paint);
    }


}
