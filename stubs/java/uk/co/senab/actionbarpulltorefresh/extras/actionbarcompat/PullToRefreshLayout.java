// Stand-in for ActionBar-PullToRefresh (com.github.chrisbanes.actionbarpulltorefresh:extra-abc 0.9.9), which no registry serves:
// a downward drag from the top of the content past the set distance starts a refresh and shows the header.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private Options options;
    private OnRefreshListener listener;
    private View header;
    private View pulled;
    private boolean refreshing;
    private float downY;
    private final int touchSlop;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Options and listener are handed over directly here, whereas the library wires them up
     * through ActionBarPullToRefresh.from(activity) and its setup call.
     */
    public void setup(Options options, OnRefreshListener listener) {
        this.options = options;
        this.listener = listener;
    }

    public void setRefreshComplete() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = null;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child != header && child.getVisibility() == VISIBLE
                        && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                    pulled = child;
                    break;
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only a downward drag on content already scrolled to its top is a pull.
            return pulled != null && ev.getY() - downY > touchSlop && !pulled.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulled != null && !refreshing
                && ev.getY() - downY > options.scrollDistance * getHeight()) {
            refreshing = true;
            if (options.headerLayout != 0) {
                if (header == null) {
                    // The header is added as a child at the top of this layout, whereas
                    // ActionBar-PullToRefresh shows its header in the window over the action bar.
                    header = LayoutInflater.from(getContext()).inflate(options.headerLayout, this, false);
                    addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
                }
                header.setVisibility(VISIBLE);
            }
            listener.onRefreshStarted(pulled);
        }
        return pulled != null;
    }
}
