/*
 * Card that draws day index of a ForecastIO forecast into the hourly_card layout when cardslib
 * calls setupInnerViewElements. The day is read at bind time through FIODaily. Unit and icon
 * choices go through HourlyCard's static degrees and icon helpers, so the daily and hourly cards
 * stay consistent.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;

import dme.forecastiolib.FIODaily;
import dme.forecastiolib.FIODataPoint;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Card showing one day of the forecast, picked by index day: day name, icon, summary, high and low,
 * highest feels-like temperature and chance of precipitation. It reuses HourlyCard's layout.
 */
public class DailyWeatherCard extends Card {
    ForecastIO forecastIO;
    int day;
    SharedPreferences sharedPreferences;
    TextView timeText, summaryText, tempText, feelText, precipText;
    ImageView iconView;

    /**
     * Chains to the layout constructor with hourly_card, then stores the forecast, day index and
     * preferences that setupInnerViewElements reads later.
     */
    public DailyWeatherCard(Context context, ForecastIO forecastIO, int day, SharedPreferences sharedPreferences) {
        this(context, R.layout.hourly_card);
        this.mContext = context;
        this.forecastIO = forecastIO;
        this.day = day;
        this.sharedPreferences = sharedPreferences;
    }

    public DailyWeatherCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        timeText = (TextView) parent.findViewById(R.id.forecast_time);
        summaryText = (TextView) parent.findViewById(R.id.forecast_summary);
        tempText = (TextView) parent.findViewById(R.id.forecast_temp);
        feelText = (TextView) parent.findViewById(R.id.forecast_feel);
        precipText = (TextView) parent.findViewById(R.id.forecast_precip);
        iconView = (ImageView) parent.findViewById(R.id.forecast_icon);

        FIODataPoint point = new FIODaily(forecastIO).getDay(day);

        // The weekday name is formatted in the forecast location's time zone, so a day is labelled
        // by that place's calendar and not the device's.
        SimpleDateFormat dfm = new SimpleDateFormat("EEEE");
        dfm.setTimeZone(TimeZone.getTimeZone(forecastIO.getTimezone()));

        String degrees = HourlyCard.degrees(forecastIO, sharedPreferences);
        timeText.setText(dfm.format(point.hourTime()));
        summaryText.setText(point.summary().replace("\"", ""));
        // High and low carry only a degree sign with no unit letter; for example, 71.6 and 54.2
        // show as "72°/54°".
        tempText.setText(Math.round(point.temperatureMax()) + "\u00b0/" + Math.round(point.temperatureMin()) + "\u00b0");
        feelText.setText("Feels like " + Math.round(point.apparentTemperatureMax()) + degrees);
        // precipProbability is a fraction from 0 to 1; 0.35 × 100 rounds to "35%".
        precipText.setText("Precipitation: " + Math.round(point.precipProbability() * 100) + "%");
        iconView.setImageResource(HourlyCard.icon(point.icon()));
    }
}
