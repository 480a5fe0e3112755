package com.david.ioweather.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Random;

/**
 * FrameLayout that moves each child in a straight line at the set speed (pixels a second),
 * bouncing off the layout's edges, while the layout is attached to a window. A step runs about
 * every 16 ms and moves by the time that really passed since the last one.
 */
public class Bouncer extends FrameLayout implements Runnable {

    private static final long FRAME_MS = 16;
    // Direction of each child as a unit vector {dx, dy}, picked at random on its first frame.
    private final HashMap<View, float[]> mDirections = new HashMap<View, float[]>();
    private final Random mRandom = new Random();
    private float mSpeed;
    private long mLastTime;

    public Bouncer(Context context) {
        this(context, null);
    }

    public Bouncer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLastTime = SystemClock.uptimeMillis();
        postDelayed(this, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        float step = mSpeed * (now - mLastTime) / 1000f;
        mLastTime = now;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] dir = mDirections.get(child);
            if (dir == null) {
                double angle = mRandom.nextDouble() * 2 * Math.PI;
                dir = new float[]{(float) Math.cos(angle), (float) Math.sin(angle)};
                mDirections.put(child, dir);
            }
            float maxX = Math.max(0, getWidth() - child.getWidth());
            float maxY = Math.max(0, getHeight() - child.getHeight());
            float x = child.getX() + dir[0] * step;
            float y = child.getY() + dir[1] * step;
            if (x < 0 || x > maxX) {
                dir[0] = -dir[0];
                x = Math.max(0, Math.min(x, maxX));
            }
            if (y < 0 || y > maxY) {
                dir[1] = -dir[1];
                y = Math.max(0, Math.min(y, maxY));
            }
            child.setX(x);
            child.setY(y);
        }
        postDelayed(this, FRAME_MS);
    }
}
