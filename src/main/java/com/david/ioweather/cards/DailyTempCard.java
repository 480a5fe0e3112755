/*
 * Draws a filled line chart of each day's apparent maximum temperature from a ForecastIO daily
 * block with AChartEngine, inside the hourly_temp_graph container. The renderer hides axis labels
 * and the legend, turns off pan and zoom, and makes the background and margins transparent so the
 * card shows through. One series holds one value per day, in day order.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.david.ioweather.R;

import dme.forecastiolib.FIODaily;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DailyTempCard extends Card {
    private GraphicalView mChart;
    ForecastIO forecastIO;
    Context mContext;
    LinearLayout graphHolder;

    public DailyTempCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public DailyTempCard(Context context, ForecastIO forecastIO) {
        this(context, R.layout.hourly_temp_card);
        this.mContext = context;
        this.forecastIO = forecastIO;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        graphHolder = (LinearLayout) parent.findViewById(R.id.hourly_temp_graph);
        FIODaily fioDaily = new FIODaily(forecastIO);

        XYSeriesRenderer renderer1 = new XYSeriesRenderer();
        // The area under the line is filled in the same colour as the line.
        renderer1.setFillBelowLine(true);
        renderer1.setFillBelowLineColor(mContext.getResources().getColor(R.color.gplus_color_3));
        renderer1.setColor(mContext.getResources().getColor(R.color.gplus_color_3));

        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        // Alpha 0 makes the chart background and margins fully transparent.
        mRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
        mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
        mRenderer.setLabelsColor(mContext.getResources().getColor(R.color.card_text));
        // The X axis ends at the day count, for example 8 when the block holds 8 days.
        mRenderer.setXAxisMax(fioDaily.days());
        // The Y maximum is fixed at 110, so higher temperatures lie above the visible range; the
        // minimum is left to the library.
        mRenderer.setYAxisMax(110);
        // A label count of zero on both axes suppresses the axis labels.
        mRenderer.setYLabels(0);
        mRenderer.setXLabels(0);
        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);
        mRenderer.setShowLegend(false);
        mRenderer.setPanEnabled(false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.addSeriesRenderer(renderer1);

        CategorySeries intensity = new CategorySeries("Intensity");

        // With zero days the series stays empty, and an empty chart is shown.
        for (int i = 0; i < fioDaily.days(); i++) {
            intensity.add(fioDaily.getDay(i).apparentTemperatureMax());
            Log.d("weather", "temp " + i + " " + fioDaily.getDay(i).apparentTemperatureMax());
        }

        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        dataSet.addSeries(intensity.toXYSeries());
        // getLineChartView needs the dataset and renderer to hold matching series counts, here one
        // each.
        mChart = ChartFactory.getLineChartView(mContext, dataSet, mRenderer);
        mChart.setBackgroundColor(Color.TRANSPARENT);

        // Each setup replaces the chart in graphHolder, so a rebound card shows one chart.
        graphHolder.removeAllViews();
        graphHolder.addView(mChart);
    }
}
