// Stand-in for achartengine (org.achartengine:achartengine 1.2.0), which no registry serves: values in order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        values.add(value);
    }

    /** Each value becomes a point whose x is its index. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i, values.get(i));
        }
        return series;
    }
}
