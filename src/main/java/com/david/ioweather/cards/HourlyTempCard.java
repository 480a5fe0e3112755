/*
 * Draws a filled line chart of apparent temperature for the next twelve hours from a ForecastIO
 * response. setupInnerViewElements wraps the response in FIOHourly, configures an AChartEngine
 * renderer, fills a CategorySeries with hours 0 to 11, converts it to an XY dataset and places the
 * resulting GraphicalView in the hourly_temp_graph container.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.david.ioweather.R;

import dme.forecastiolib.FIOHourly;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HourlyTempCard extends Card {

    Context mContext;
    LinearLayout graphHolder;
    ForecastIO forecastIO;
    private GraphicalView mChart;

    public HourlyTempCard(Context context, ForecastIO forecastIO) {
        this(context, R.layout.hourly_temp_card);
        this.mContext = context;
        this.forecastIO = forecastIO;

    }

    public HourlyTempCard(Context context, int innerLayout) {
        super(context, innerLayout);


    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        graphHolder = (LinearLayout) parent.findViewById(R.id.hourly_temp_graph);
        // Reads hourly data from the forecastIO passed to the constructor; the loop below calls
        // getHour for indices 0 through 11, so the response must hold at least twelve hours.
        FIOHourly fioHourly = new FIOHourly(forecastIO);

        XYSeriesRenderer renderer1 = new XYSeriesRenderer();
        renderer1.setFillBelowLine(true);
        renderer1.setFillBelowLineColor(mContext.getResources().getColor(R.color.gplus_color_3));
        renderer1.setColor(mContext.getResources().getColor(R.color.gplus_color_3));
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        // An alpha of 0 makes the chart and margin backgrounds transparent, so the card's own
        // background shows through.
        mRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
        mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
        mRenderer.setLabelsColor(mContext.getResources().getColor(R.color.card_text));
        // An x maximum of 12 fits the twelve points; the y maximum of 110 fixes the top of the
        // scale instead of fitting it to the data.
        mRenderer.setXAxisMax(12);
        mRenderer.setYAxisMax(110);
        // Zero label counts suppress the numeric axis labels.
        mRenderer.setYLabels(0);
        mRenderer.setXLabels(0);
        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);
        mRenderer.setShowLegend(false);
        // Pan and zoom are off so touches on the chart do not move it inside the card.
        mRenderer.setPanEnabled(false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.addSeriesRenderer(renderer1);
        final CategorySeries intensity = new CategorySeries("Intensity");
        // Values are added in hour order, so the first point is hour 0; each hour is read twice,
        // once to add it and once to log it.
        for (int i = 0; i < 12; ++i) {
            intensity.add(fioHourly.getHour(i).apparentTemperature());
            Log.d("weather", "temp " + i + " " + fioHourly.getHour(i).apparentTemperature());
        }

        final XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        dataSet.addSeries(intensity.toXYSeries());

        mChart = ChartFactory.getLineChartView(mContext, dataSet, mRenderer);
        mChart.setBackgroundColor(0);
        // A rebound card replaces its chart rather than stacking another beside it.
        graphHolder.removeAllViews();
        graphHolder.addView(mChart);

    }

}
