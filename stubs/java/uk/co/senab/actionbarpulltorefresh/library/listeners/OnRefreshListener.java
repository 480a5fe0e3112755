// Stand-in for ActionBar-PullToRefresh (com.github.chrisbanes.actionbarpulltorefresh:extra-abc 0.9.9), which no registry serves.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** view is the pulled child. */
    void onRefreshStarted(View view);
}
