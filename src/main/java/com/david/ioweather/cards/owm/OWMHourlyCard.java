/*
 * Card that draws entry index of a parsed Hourly forecast into the owm_card layout, reusing
 * OWMCurrentCard's speed unit and icon helpers. Unlike OWMDailyCard, it sets no time zone on its
 * formatter, so times follow the device.
 */
package com.david.ioweather.cards.owm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.owm.hourly.Hour;
import com.david.ioweather.models.owm.hourly.Hourly;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Card for entry "index" of an OpenWeatherMap 3-hourly forecast: day and time, temperature,
 * condition with its icon, humidity and wind.
 */
public class OWMHourlyCard extends Card {
    TextView title, temp, desc, details;
    ImageView icon;
    Hourly hourly;
    int index;
    SharedPreferences sharedPreferences;

    public OWMHourlyCard(Context context, Hourly hourly, int index, SharedPreferences sharedPreferences) {
        this(context, R.layout.owm_card);
        this.mContext = context;
        this.hourly = hourly;
        this.index = index;
        this.sharedPreferences = sharedPreferences;
    }

    public OWMHourlyCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        title = (TextView) parent.findViewById(R.id.owm_title);
        temp = (TextView) parent.findViewById(R.id.owm_temp);
        desc = (TextView) parent.findViewById(R.id.owm_desc);
        details = (TextView) parent.findViewById(R.id.owm_details);
        icon = (ImageView) parent.findViewById(R.id.owm_icon);

        // index must be within the list; get throws otherwise, and nothing in this method catches
        // the exception.
        Hour hour = hourly.getList().get(index);

        // The "twofour" preference selects 24-hour times, shown in the device's time zone.
        DateFormat dfm;
        // With "twofour" true a time reads like "Monday 15:00"; otherwise it reads like "Monday
        // 03:00 PM".
        if (sharedPreferences.getBoolean("twofour", false)) {
            dfm = new SimpleDateFormat("EEEE HH:mm");
        } else {
            dfm = new SimpleDateFormat("EEEE hh:mm a");
        }
        // dt is in seconds; the 1000L factor converts it to milliseconds as a long.
        title.setText(dfm.format(new Date(hour.getDt() * 1000L)));

        // The temperature is rounded with a bare degree sign: 18.5 shows as "19°".
        temp.setText(Math.round(hour.getMain().getTemp()) + "°");
        desc.setText(hour.getWeather().get(0).getDescription());
        // Humidity and wind speed come from different blocks, main and wind; the speed unit
        // depends only on the "units" preference.
        details.setText("Humidity: " + hour.getMain().getHumidity() + "%\nWind: " + hour.getWind().getSpeed() + OWMCurrentCard.speedUnit(sharedPreferences));
        icon.setImageResource(OWMCurrentCard.getIcon(hour.getWeather().get(0).getIcon()));
    }
}
