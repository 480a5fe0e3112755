// Stand-in for ActionBar-PullToRefresh (com.github.chrisbanes.actionbarpulltorefresh:extra-abc 0.9.9), which no registry serves:
// the fluent setup that hands options and listener to a PullToRefreshLayout (its header shows in the layout, not the action bar).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {

        private Options options = new Options();
        private OnRefreshListener listener;

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /** Every child of the layout can be pulled, which is all this layout offers. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(options, listener);
        }
    }
}
