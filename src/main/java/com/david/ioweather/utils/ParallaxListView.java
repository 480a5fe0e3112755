package com.david.ioweather.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import uk.co.chrisjenx.paralloid.Parallaxor;

/**
 * A ListView that moves one view (e.g. the header image) by a factor of its own scroll.
 */
public class ParallaxListView extends ListView implements Parallaxor {

    View parallaxView;
    float parallaxFactor;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void parallaxViewBy(View view, float factor) {
        parallaxView = view;
        parallaxFactor = factor;
    }

    /**
     * The list calls this on every scroll and layout. The scroll is how far the first row has gone
     * up; once the first row is off screen the view stays where it was.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView != null && getChildCount() > 0 && getFirstVisiblePosition() == 0) {
            parallaxView.setTranslationY(-getChildAt(0).getTop() * parallaxFactor);
        }
    }
}
