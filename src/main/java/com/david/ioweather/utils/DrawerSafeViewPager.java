/*
 * A ViewPager that declines non-release touches inside a strip along its left edge. onMeasure
 * sizes the strip from a density-scaled default and the measured width, and onTouchEvent compares
 * each event's x position against it.
 */
package com.david.ioweather.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DrawerSafeViewPager extends ViewPager {

    private int mDefaultGutterSize;
    private int mGutterSize;
    /**
     * The edge width in dp; init scales it by display density, so 16 at density 2.0 gives 32 px.
     */
    private int edgeSize = 16;

    public DrawerSafeViewPager(Context context) {
        super(context);
        init ();
    }


    public DrawerSafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init ();
    }

    void init ()
    {
        final float density = getContext().getResources().getDisplayMetrics().density;
        mDefaultGutterSize = (int) (edgeSize * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read before super.onMeasure, so this is the width from the previous pass (0 on the
        // first). For example, 1080 px gives 108, and min(108, 32) is 32.
        int w = getMeasuredWidth();
        int proprtionGutterSize = w / 10;

        mGutterSize = Math.min(proprtionGutterSize, mDefaultGutterSize);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Leave touches at the left edge to the drawer
        if (ev.getAction() != MotionEvent.ACTION_UP && ev.getX() < mGutterSize)
            return false;

        // ACTION_UP events reach the pager even inside the strip, so a gesture the pager has
        // started can still finish.
        return super.onTouchEvent(ev);
    }
}
