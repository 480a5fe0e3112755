// Stand-in for EnhancedListView (de.timroes.android:EnhancedListView 0.3.4), which no registry serves: a ListView
// whose rows, once swipe to dismiss is on, are dragged sideways and dismissed past a third of their width.
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class EnhancedListView extends ListView {

    public enum SwipeDirection { BOTH, START, END }

    public interface OnDismissCallback {
        /** position is the dismissed row's index in the adapter's data. */
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    /** What onDismiss may hand back to offer an undo; this list offers none. */
    public static abstract class Undoable {
    }

    private OnDismissCallback dismissCallback;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private boolean swipeEnabled;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View swipeView;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    /**
     * No callback check is made here, where the library throws IllegalStateException; with a null
     * callback, touches simply pass through to ListView.
     */
    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || dismissCallback == null) {
            return super.onTouchEvent(ev);
        }
        // Positive when the drag goes toward the end edge.
        float dx = (ev.getX() - downX) * (getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -1 : 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                // Only data rows are swiped, not headers or footers.
                downPosition = position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()
                        ? position : INVALID_POSITION;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean allowed = swipeDirection == SwipeDirection.BOTH
                        || (swipeDirection == SwipeDirection.END) == (dx > 0);
                if (swipeView == null && downPosition != INVALID_POSITION && allowed
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swipeView = getChildAt(downPosition - getFirstVisiblePosition());
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swipeView != null) {
                    swipeView.setTranslationX(allowed ? ev.getX() - downX : 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeView != null) {
                    // Only the drag distance decides; the library also dismisses on a fast fling.
                    boolean dismissed = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(swipeView.getTranslationX()) > swipeView.getWidth() / 3f;
                    // The row snaps back and onDismiss runs at once, without the slide-out
                    // animation the library plays first.
                    swipeView.setTranslationX(0);
                    swipeView = null;
                    if (dismissed) {
                        dismissCallback.onDismiss(this, downPosition - getHeaderViewsCount());
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
