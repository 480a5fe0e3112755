// Stand-in for achartengine (org.achartengine:achartengine 1.2.0), which no registry serves: a line chart drawn
// from its dataset, each series scaled to the plot area and painted as its renderer says.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        if (r.applyBackgroundColor) {
            canvas.drawColor(r.backgroundColor);
        }
        // The ranges come from the data, except for a maximum the renderer sets.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (XYSeries series : dataset.series) {
            for (double[] p : series.points) {
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
        }
        if (minX > maxX) {
            return;
        }
        // Only a maximum can be fixed, and the minimum always comes from the data; achartengine
        // also lets its renderer set the axis minimum.
        maxX = Double.isNaN(r.xAxisMax) ? maxX : r.xAxisMax;
        maxY = Double.isNaN(r.yAxisMax) ? maxY : r.yAxisMax;
        maxX = maxX > minX ? maxX : minX + 1;
        maxY = maxY > minY ? maxY : minY + 1;

        Map<Double, String> xLabels = labels(r.xTextLabels, r.xLabels, minX, maxX);
        Map<Double, String> yLabels = labels(r.yTextLabels, r.yLabels, minY, maxY);
        float ts = r.labelsTextSize;
        paint.setTextSize(ts);
        float left = ts / 2;
        for (String text : yLabels.values()) {
            left = Math.max(left, paint.measureText(text) + ts / 2);
        }
        float top = ts / 2;
        float right = getWidth() - ts;
        float bottom = getHeight() - (xLabels.isEmpty() ? ts / 2 : ts * 1.5f) - (r.showLegend ? r.legendTextSize * 1.5f : 0);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.marginsColor);
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, getWidth(), bottom, paint);

        float sx = (float) ((right - left) / (maxX - minX));
        float sy = (float) ((bottom - top) / (maxY - minY));
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.series.size() && i < r.seriesRenderers.size(); i++) {
            XYSeries series = dataset.series.get(i);
            XYSeriesRenderer sr = r.seriesRenderers.get(i);
            if (series.points.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (double[] p : series.points) {
                float x = left + (float) (p[0] - minX) * sx;
                float y = bottom - (float) (p[1] - minY) * sy;
                if (line.isEmpty()) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (sr.fillBelowLine) {
                Path fill = new Path(line);
                fill.lineTo(left + (float) (series.points.get(series.points.size() - 1)[0] - minX) * sx, bottom);
                fill.lineTo(left + (float) (series.points.get(0)[0] - minX) * sx, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(sr.fillBelowLineColor);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            // The line width is fixed at 2 here, whereas achartengine takes each series' width
            // from its renderer's setLineWidth.
            paint.setStrokeWidth(2);
            paint.setColor(sr.color);
            canvas.drawPath(line, paint);
        }
        canvas.restore();

        paint.setColor(r.labelsColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (Map.Entry<Double, String> label : yLabels.entrySet()) {
            canvas.drawText(label.getValue(), left - ts / 4, bottom - (float) (label.getKey() - minY) * sy + ts / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : xLabels.entrySet()) {
            canvas.drawText(label.getValue(), left + (float) (label.getKey() - minX) * sx, bottom + ts * 1.2f, paint);
        }
        if (r.showLegend) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(r.legendTextSize);
            float x = left;
            for (int i = 0; i < dataset.series.size() && i < r.seriesRenderers.size(); i++) {
                paint.setColor(r.seriesRenderers.get(i).color);
                canvas.drawText(dataset.series.get(i).title, x, getHeight() - r.legendTextSize / 2, paint);
                x += paint.measureText(dataset.series.get(i).title) + r.legendTextSize;
            }
        }
    }

    /** The text labels, plus count evenly spaced numeric ones. */
    private static Map<Double, String> labels(Map<Double, String> textLabels, int count, double min, double max) {
        Map<Double, String> labels = new TreeMap<Double, String>(textLabels);
        for (int i = 0; i < count; i++) {
            // The numeric labels are spaced evenly from min to max and printed with up to two
            // decimals: min 0, max 10 and count 5 give 0, 2.5, 5, 7.5 and 10. achartengine instead
            // picks rounded steps near the asked count.
            double value = min + (max - min) * i / Math.max(1, count - 1);
            labels.put(value, new DecimalFormat("#.##").format(value));
        }
        return labels;
    }
}
