// Stand-in for achartengine (org.achartengine:achartengine 1.2.0), which no registry serves: how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {

    public int color = Color.BLUE;
    public boolean fillBelowLine;
    public int fillBelowLineColor = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillBelowLine(boolean fill) {
        fillBelowLine = fill;
    }

    public void setFillBelowLineColor(int color) {
        fillBelowLineColor = color;
    }
}
