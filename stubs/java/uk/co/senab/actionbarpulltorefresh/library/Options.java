// Stand-in for ActionBar-PullToRefresh (com.github.chrisbanes.actionbarpulltorefresh:extra-abc 0.9.9), which no registry serves:
// how far to pull (a fraction of the layout's height) and the header layout shown while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    public float scrollDistance = 0.5f;
    public int headerLayout;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        private final Options options = new Options();

        public Builder scrollDistance(float scrollDistance) {
            options.scrollDistance = scrollDistance;
            return this;
        }

        public Builder headerLayout(int headerLayout) {
            options.headerLayout = headerLayout;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
