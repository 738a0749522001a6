/*
 * Collects, in order, the points a finger crosses during one touch, marks their icons selected and
 * draws straight segments between their centres. On lift the point numbers are joined into a code.
 * In setting mode the code goes to onGestureCodeInput; in verify mode it is compared with the
 * stored password to call checkedSuccess or checkedFail. clearDrawlineState unselects the icons
 * and erases the lines after a delay.
 */
package com.zenlavex.homemate.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the line through the points the finger passes and reads the gesture as their numbers
 * ("1235"); in verify mode it compares that with the password.
 */
public class GestureDrawline extends View {
    private final List<GesturePoint> points;
    private final List<GesturePoint> passed = new ArrayList<>();
    private final boolean isVerify;
    private final String password;
    private final GestureCallBack callBack;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();
    private float lastX;
    private float lastY;

    public GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify, String password,
                           GestureCallBack callBack) {
        super(context);
        this.points = points;
        this.isVerify = isVerify;
        this.password = password;
        this.callBack = callBack;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch starts a new gesture, so points from the previous gesture do not enter
            // this code.
            passed.clear();
        }
        for (GesturePoint point : points) {
            // Each point counts once per gesture: crossing point 5 twice still yields a single 5.
            if (point.contains(lastX, lastY) && !passed.contains(point)) {
                passed.add(point);
                point.image.setSelected(true);
            }
        }
        // Lifting with no point touched reports nothing. Points join in the order reached:
        // touching 1, 2, 3, then 5 gives "1235".
        if (event.getAction() == MotionEvent.ACTION_UP && !passed.isEmpty()) {
            StringBuilder code = new StringBuilder();
            for (GesturePoint point : passed) {
                code.append(point.num);
            }
            // Outside verify mode the code is handed over without any comparison.
            if (!isVerify) {
                callBack.onGestureCodeInput(code.toString());
            } else if (code.toString().equals(password)) {
                callBack.checkedSuccess();
            } else {
                callBack.checkedFail();
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at 1 so each point draws a segment to the point before it; a single point draws
        // nothing.
        for (int i = 1; i < passed.size(); i++) {
            canvas.drawLine(passed.get(i - 1).centerX(), passed.get(i - 1).centerY(), passed.get(i).centerX(),
                    passed.get(i).centerY(), paint);
        }
    }

    /**
     * Clears the drawn gesture after delayTime milliseconds.
     */
    public void clearDrawlineState(long delayTime) {
        // Runs on the handler created with the view, so the reset happens on that thread after
        // delayTime ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (GesturePoint point : passed) {
                    point.image.setSelected(false);
                }
                passed.clear();
                invalidate();
            }
        }, delayTime);
    }

    public interface GestureCallBack {
        /** A gesture drawn while setting the password. */
        void onGestureCodeInput(String inputCode);

        void checkedSuccess();

        void checkedFail();
    }
}
