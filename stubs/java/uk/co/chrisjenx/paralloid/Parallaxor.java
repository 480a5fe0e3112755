// Stand-in for paralloid (paralloid 0.1.0), which no registry serves: a scrolling view that moves
// another view by a multiple of its own scroll.
package uk.co.chrisjenx.paralloid;

import android.view.View;

public interface Parallaxor {
    /** Moves view by multiplier times this view's scroll, as it scrolls. */
    void parallaxViewBy(View view, float multiplier);
}
