// Stand-in for achartengine (org.achartengine:achartengine 1.2.0), which no registry serves: how a chart is drawn:
// colours, axis ranges, labels and one renderer per series. Pan and zoom are never offered here.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    public boolean applyBackgroundColor;
    public int backgroundColor;
    public int marginsColor;
    public int labelsColor = Color.LTGRAY;
    public float labelsTextSize = 10;
    public float legendTextSize = 12;
    public boolean showLegend = true;
    public double xAxisMax = Double.NaN;
    public double yAxisMax = Double.NaN;
    public int xLabels = 5;
    public int yLabels = 5;
    public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    public final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    /**
     * Only the upper end of an axis can be set here; achartengine also has setXAxisMin and
     * setYAxisMin for the lower end.
     */
    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** How many numeric labels the x axis shows; 0 shows none. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    /**
     * The argument is dropped, whereas achartengine stores it and lets the chart pan when it is
     * true.
     */
    public void setPanEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }
}
