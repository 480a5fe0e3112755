/*
 * Card that draws hour index of a ForecastIO forecast into the hourly_card layout when cardslib
 * calls setupInnerViewElements, reading the hour through FIOHourly. It also holds the two
 * package-level helpers that DailyWeatherCard reuses: degrees chooses the unit suffix from the
 * "units" preference or the forecast's flags, and icon maps forecast icon names to drawables.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;

import dme.forecastiolib.FIODataPoint;
import dme.forecastiolib.FIOHourly;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Card showing one hour of the forecast, picked by index hour: time, icon, summary, temperature,
 * feels-like temperature and chance of precipitation.
 */
public class HourlyCard extends Card {
    ForecastIO forecastIO;
    int hour;
    SharedPreferences sharedPreferences;
    TextView timeText, summaryText, tempText, feelText, precipText;
    ImageView iconView;

    /**
     * Chains to the layout constructor with hourly_card, then keeps the forecast, hour index and
     * preferences for bind time.
     */
    public HourlyCard(Context context, ForecastIO forecastIO, int hour, SharedPreferences sharedPreferences) {
        this(context, R.layout.hourly_card);
        this.mContext = context;
        this.forecastIO = forecastIO;
        this.hour = hour;
        this.sharedPreferences = sharedPreferences;
    }

    public HourlyCard(Context context, int innerLayout) {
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

        FIODataPoint point = new FIOHourly(forecastIO).getHour(hour);

        SimpleDateFormat hr;
        // With "twofour" true a time reads like "Tue 14:00"; otherwise it reads like "Tue 02:00
        // PM". The default is false, so the 12-hour form is used until the preference is set.
        if (sharedPreferences.getBoolean("twofour", false)) {
            hr = new SimpleDateFormat("EEE HH:mm");
        } else {
            hr = new SimpleDateFormat("EEE hh:mm a");
        }
        // Times are formatted in the forecast location's time zone, not the device's.
        hr.setTimeZone(TimeZone.getTimeZone(forecastIO.getTimezone()));

        String degrees = degrees(forecastIO, sharedPreferences);
        timeText.setText(hr.format(point.hourTime()));
        summaryText.setText(point.summary().replace("\"", ""));
        // The temperature is rounded and the unit from degrees is appended; for example, 68.5 with
        // "us" flags and no preference gives "69°F".
        tempText.setText(Math.round(point.temperature()) + degrees);
        feelText.setText("Feels like " + Math.round(point.apparentTemperature()) + degrees);
        // precipProbability is a 0 to 1 fraction, so 0.07 shows as "7%".
        precipText.setText("Precipitation: " + Math.round(point.precipProbability() * 100) + "%");
        iconView.setImageResource(icon(point.icon()));
    }

    /**
     * The temperature unit. A stored "units" preference wins: "i" gives Fahrenheit and "m"
     * Celsius. Otherwise the forecast's units flag decides: only "us" is Fahrenheit.
     */
    static String degrees(ForecastIO forecastIO, SharedPreferences sharedPreferences) {
        // The value is null until the preference has been stored, so the forecast flags decide
        // only in that case or for a value other than "i" or "m".
        String units = sharedPreferences.getString("units", null);
        // The preference is checked first, so "m" gives °C even when the forecast flags say "us".
        if (units != null && units.contentEquals("i")) {
            return "\u00b0F";
        } else if (units != null && units.contentEquals("m")) {
            return "\u00b0C";
        } else if (forecastIO.getFlags().get("units").asString().contentEquals("us")) {
            return "\u00b0F";
        }
        return "\u00b0C";
    }

    /**
     * The drawable for a forecast icon name, as the notification maps them. Unknown names get the
     * "not available" image.
     */
    static int icon(String icon) {
        // Quotes are stripped first, so a name that arrives wrapped in double quotes still matches
        // the plain names below.
        icon = icon.replace("\"", "");
        // Matching is exact and case-sensitive, so "Rain" or "rain " falls through to the na
        // drawable.
        if (icon.contentEquals("clear-day")) {
            return R.drawable.googlenowweatherv3_sunny;
        } else if (icon.contentEquals("clear-night")) {
            return R.drawable.googlenowweatherv3_sunny_n;
        } else if (icon.contentEquals("rain")) {
            return R.drawable.googlenowweatherv3_rain;
        } else if (icon.contentEquals("snow")) {
            return R.drawable.googlenowweatherv3_snow;
        } else if (icon.contentEquals("sleet")) {
            // sleet and hail share the icy rain drawable, and thunderstorm and hurricane share
            // chancestorm; tornado uses the chancestorm_n drawable.
            return R.drawable.googlenowweatherv3_icyrain;
        } else if (icon.contentEquals("wind")) {
            return R.drawable.weather_wind;
        } else if (icon.contentEquals("fog")) {
            return R.drawable.googlenowweatherv3_fog;
        } else if (icon.contentEquals("cloudy")) {
            return R.drawable.googlenowweatherv3_cloudy;
        } else if (icon.contentEquals("partly-cloudy-day")) {
            return R.drawable.googlenowweatherv3_mostlysunny;
        } else if (icon.contentEquals("partly-cloudy-night")) {
            return R.drawable.googlenowweatherv3_mostlysunny_n;
        } else if (icon.contentEquals("hail")) {
            return R.drawable.googlenowweatherv3_icyrain;
        } else if (icon.contentEquals("thunderstorm")) {
            return R.drawable.googlenowweatherv3_chancestorm;
        } else if (icon.contentEquals("tornado")) {
            return R.drawable.googlenowweatherv3_chancestorm_n;
        } else if (icon.contentEquals("hurricane")) {
            return R.drawable.googlenowweatherv3_chancestorm;
        } else if (icon.contentEquals("haze")) {
            return R.drawable.googlenowweatherv3_haze;
        }
        return R.drawable.googlenowweatherv3_na;
    }
}
