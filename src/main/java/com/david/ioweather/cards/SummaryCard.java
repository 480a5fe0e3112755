/*
 * Builds the forecast summary card from a ForecastIO response: a minute-by-minute precipitation
 * intensity chart, an hourly one covering up to 48 hours, and the hourly and daily summary texts.
 * setupInnerViewElements does all the work. It binds the views, prepares time formats in the
 * forecast's timezone and builds the minute chart inside a try block that hides the whole minute
 * section on any failure. It then builds the hourly chart and sets the summaries with no such
 * guard. Both charts are AChartEngine line views with the area below the line filled and word
 * labels in place of numbers on the y axis.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.david.ioweather.R;

import dme.forecastiolib.FIOHourly;
import dme.forecastiolib.FIOMinutely;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SummaryCard extends Card {
    Context mContext;
    ForecastIO forecastIO;
    LinearLayout lineGraphHour;
    LinearLayout lineGraphMin;
    TextView weatherSummary;
    TextView weatherWeekSummary;
    ImageView extrasBtn;
    /**
     * Reused for both charts; after setup it holds the hourly chart.
     */
    private GraphicalView mChart;
    TextView minGraphEmpty;
    TextView minOutlookTitle;
    RelativeLayout minHolder;
    String weatherResult;
    String lat;
    String lon;

    /**
     * Only the "twofour" boolean is read, to choose between 24-hour and 12-hour labels.
     */
    SharedPreferences sharedPreferences;

    public SummaryCard(Context context,ForecastIO forecastIO,String weatherResult,String lat, String lon,SharedPreferences sharedPreferences) {
        this(context, R.layout.summary_card);
        mContext = context;
        this.forecastIO = forecastIO;
        this.weatherResult = weatherResult;
        this.lat = lat;
        this.lon = lon;
        this.sharedPreferences = sharedPreferences;
    }

    public SummaryCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        final FIOHourly fioHourly = new FIOHourly(forecastIO);


        lineGraphHour = (LinearLayout) parent.findViewById(R.id.bargraph_hour);


        lineGraphMin = (LinearLayout) parent.findViewById(R.id.bargraph_min);

        weatherSummary = (TextView) parent.findViewById(R.id.weather_next_hour_summary);
        weatherWeekSummary = (TextView) parent.findViewById(R.id.weather_next_day_summary);

        extrasBtn = (ImageView) parent.findViewById(R.id.weather_extras_btn);
        minGraphEmpty = (TextView) parent.findViewById(R.id.mingraph_empty);
        minOutlookTitle = (TextView) parent.findViewById(R.id.weather_min_outlook);
        minHolder = (RelativeLayout) parent.findViewById(R.id.min_holder);

        // The extras button is hidden every time the card is bound.
        extrasBtn.setVisibility(View.GONE);

        DateFormat dfm = new SimpleDateFormat("EEEE");
        DateFormat dfm2 = new SimpleDateFormat("EEE");

        SimpleDateFormat hr;
        // With "twofour" set, a label reads like "14:05"; otherwise "hh:mmaaa" gives "02:05pm"
        // once the lowercase symbols below are applied.
        if (sharedPreferences.getBoolean("twofour", false)){
            hr = new SimpleDateFormat("HH:mm");
        }else {
            hr = new SimpleDateFormat("hh:mmaaa");
        }


        // Hour-only format for the hourly chart: "14" in 24-hour mode, "02pm" otherwise.
        SimpleDateFormat hr2;
        if (sharedPreferences.getBoolean("twofour", false)){
            hr2 = new SimpleDateFormat("HH");
        }else {
            hr2 = new SimpleDateFormat("hhaa");
        }



        // Replaces the locale's AM/PM strings with lowercase "am" and "pm" for both hour formats.
        DateFormatSymbols symbols = new DateFormatSymbols();
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        hr.setDateFormatSymbols(symbols);
        hr2.setDateFormatSymbols(symbols);
        // All formats use the forecast's timezone, so the labels show local time at the forecast
        // location rather than on the device.
        dfm.setTimeZone(TimeZone.getTimeZone(forecastIO.getTimezone()));
        dfm2.setTimeZone(TimeZone.getTimeZone(forecastIO.getTimezone()));
        hr.setTimeZone(TimeZone.getTimeZone(forecastIO.getTimezone()));
        hr2.setTimeZone(TimeZone.getTimeZone(forecastIO.getTimezone()));


        try {

            // Any failure from here on, including a response without minute data, drops to the
            // catch that hides the minute section.
            FIOMinutely fioMinutely = new FIOMinutely(forecastIO);

            CategorySeries intensity = new CategorySeries("Intensity");
            try {
                // Adds one point per minute, with the minute index as the x value.
                for (int i = 0; i < fioMinutely.minutes(); i++) {
                    intensity.add(fioMinutely.getMinute(i).precipIntensity());
                }
            }catch (NullPointerException e){
                Log.e("weather", e.toString());
                for (int i = 0; i < fioMinutely.minutes(); i++) {
                    intensity.add(fioMinutely.getMinute(i).precipIntensity());
                }
            }
            // X labels sit at minutes 10, 25, 40 and 55, so fewer than 56 minutes of data throws
            // and hides the section.
            String minTen = hr.format(fioMinutely.getMinute(10).hourTime());
            String minTwenFive = hr.format(fioMinutely.getMinute(25).hourTime());
            String minFour = hr.format(fioMinutely.getMinute(40).hourTime());
            String minFiveFive = hr.format(fioMinutely.getMinute(55).hourTime());
            XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
            dataSet.addSeries(intensity.toXYSeries());

            XYSeriesRenderer renderer1 = new XYSeriesRenderer();
            renderer1.setFillBelowLine(true);
            renderer1.setFillBelowLineColor(mContext.getResources().getColor(R.color.gplus_color_3));
            renderer1.setColor(mContext.getResources().getColor(R.color.gplus_color_3));

            XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
            mRenderer.setApplyBackgroundColor(true);
            mRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
            mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));

            // X spans one hour of minutes, and the y maximum of .5 leaves room above the "Heavy"
            // label at .4.
            mRenderer.setXAxisMax(60);
            mRenderer.setYAxisMax(.5);
            // Zero numeric labels on both axes, so only the text labels added below are drawn.
            mRenderer.setYLabels(0);
            mRenderer.setXLabels(0);

            // Word labels mark intensity levels, from .017 for drizzle up to .4 for heavy.
            mRenderer.addYTextLabel(.4, "Heavy");
            mRenderer.addYTextLabel(.25, "Steady");
            mRenderer.addYTextLabel(.1, "Light");
            mRenderer.addYTextLabel(.017, "Drizzle");

            mRenderer.addXTextLabel(10, minTen);
            mRenderer.addXTextLabel(25, minTwenFive);
            mRenderer.addXTextLabel(40, minFour);
            mRenderer.addXTextLabel(55, minFiveFive);

            mRenderer.setLabelsTextSize(18);
            mRenderer.setLegendTextSize(18);


            mRenderer.setShowLegend(false);


            mRenderer.setPanEnabled(false);
            mRenderer.setZoomEnabled(false, false);

            mRenderer.addSeriesRenderer(renderer1);

            mChart = ChartFactory.getLineChartView(mContext, dataSet, mRenderer);
            mChart.setBackgroundColor(0);


            // Clearing first keeps a rebind from stacking a second chart in the container.
            lineGraphMin.removeAllViews();
            lineGraphMin.addView(mChart);
        }catch (Exception e){
            Log.e("weather", e.toString());
            // Hides the title, chart, holder and empty-state text together, so the message set
            // after them is not visible.
            minGraphEmpty.setVisibility(View.GONE);
            minOutlookTitle.setVisibility(View.GONE);
            lineGraphMin.setVisibility(View.GONE);
            minHolder.setVisibility(View.GONE);
            minGraphEmpty.setText("Minute data not available");
        }


        // Outside any try: a failure in the hourly part propagates out of setupInnerViewElements.
        CategorySeries intensity = new CategorySeries("Intensity");
        for (int i = 0; i < fioHourly.hours(); i++) {
            intensity.add(fioHourly.getHour(i).precipIntensity());
        }

        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        dataSet.addSeries(intensity.toXYSeries());

        // Labels are taken from hours 10, 20, 30 and 40, so the response must hold at least 41
        // hours.
        String timeTen = dfm2.format(fioHourly.getHour(10 ).hourTime());
        String hourTen = hr2.format(fioHourly.getHour(10).hourTime());
        // Drops a leading zero, so "02pm" becomes "2pm" and "09" becomes "9".
        if (hourTen.startsWith("0"))
        {hourTen=hourTen.substring(1);}
        String timeTwen = dfm2.format(fioHourly.getHour (20 ).hourTime());
        String hourTwen = hr2.format(fioHourly.getHour(20).hourTime());
        if (hourTwen.startsWith("0"))
        {hourTwen=hourTwen.substring(1);}
        String timeThir = dfm2.format(fioHourly.getHour(30).hourTime());
        String hourThir = hr2.format(fioHourly.getHour(30).hourTime());
        if (hourThir.startsWith("0"))
        {hourThir=hourThir.substring(1);}
        String timeFour = dfm2.format(fioHourly.getHour(40).hourTime());
        String hourFour = hr2.format(fioHourly.getHour(40).hourTime());
        if (hourFour.startsWith("0"))
        {hourFour=hourFour.substring(1);}
        XYSeriesRenderer renderer1 = new XYSeriesRenderer();
        renderer1.setFillBelowLine(true);
        renderer1.setFillBelowLineColor(mContext.getResources().getColor(R.color.gplus_color_3));
        renderer1.setColor(mContext.getResources().getColor(R.color.gplus_color_3));

        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        // Unlike the minute chart, this one does not enable setApplyBackgroundColor, but it does
        // set the label colour.
        mRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
        mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
        mRenderer.setLabelsColor(mContext.getResources().getColor(R.color.card_text));

        // Spans up to 48 hourly points.
        mRenderer.setXAxisMax(48);
        mRenderer.setYAxisMax(.5);
        mRenderer.setYLabels(0);
        mRenderer.setXLabels(0);

        // Each label pairs a short weekday with the hour, for example "Tue 2pm".
        mRenderer.addXTextLabel(10, timeTen +" "+ hourTen);
        mRenderer.addXTextLabel(20, timeTwen + " " + hourTwen);
        mRenderer.addXTextLabel(30, timeThir + " " + hourThir);
        mRenderer.addXTextLabel(40, timeFour + " " + hourFour);

        mRenderer.addYTextLabel(.4, "Heavy");
        mRenderer.addYTextLabel(.25, "Steady");
        mRenderer.addYTextLabel(.1, "Light");
        mRenderer.addYTextLabel(.017, "Drizzle");

        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);


        mRenderer.setShowLegend(false);


        mRenderer.setPanEnabled(false);
        mRenderer.setZoomEnabled(false, false);

        mRenderer.addSeriesRenderer(renderer1);
        mChart = ChartFactory.getLineChartView(mContext, dataSet, mRenderer);
        mChart.setBackgroundColor(0);

        lineGraphHour.removeAllViews();
        lineGraphHour.addView(mChart);


        // toString on the JSON value keeps its quotes, so every double quote is stripped; "\"Rain
        // tonight.\"" becomes Rain tonight.
        String hourSummary = forecastIO.getHourly().get("summary").toString();
        hourSummary = hourSummary.replace("\"","");

        String weekSummary = forecastIO.getDaily().get("summary").toString();
        weekSummary = weekSummary.replace("\"","");

        weatherSummary.setText(hourSummary);
        weatherWeekSummary.setText(weekSummary);

        // Each of these listeners marks its view clickable and does nothing, so taps here are
        // taken without any action.
        lineGraphHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        lineGraphMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The card-level listener is empty too, so tapping the card does nothing.
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {


            }
        });

    }



}
