/*
 * Card that draws entry index of an already parsed Daily forecast into the owm_card layout. It
 * reuses OWMCurrentCard's speed unit and icon helpers, so the wording and icons match the
 * current-conditions card.
 */
package com.david.ioweather.cards.owm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.owm.daily.Daily;
import com.david.ioweather.models.owm.daily.Day;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Card for entry "index" of an OpenWeatherMap daily forecast: weekday, high and low, condition
 * with its icon, humidity and wind.
 */
public class OWMDailyCard extends Card {
    TextView title, temp, desc, details;
    ImageView icon;
    Daily daily;
    int index;
    SharedPreferences sharedPreferences;

    public OWMDailyCard(Context context, Daily daily, int index, SharedPreferences sharedPreferences) {
        this(context, R.layout.owm_card);
        this.mContext = context;
        this.daily = daily;
        this.index = index;
        this.sharedPreferences = sharedPreferences;
    }

    public OWMDailyCard(Context context, int innerLayout) {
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
        Day day = daily.getList().get(index);

        // As in the three-day widget: dt (seconds, around midday) read on the UTC calendar.
        DateFormat dfm = new SimpleDateFormat("EEEE, MMM d");
        dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
        // dt is in seconds; multiplying by 1000L gives the milliseconds Date expects, as a long.
        title.setText(dfm.format(new Date(day.getDt() * 1000L)));

        // High then low, each rounded: 25.4 and 14.6 show as "25° / 15°".
        temp.setText(Math.round(day.getTemp().getMax()) + "° / " + Math.round(day.getTemp().getMin()) + "°");
        desc.setText(day.getWeather().get(0).getDescription());
        // Only the first weather entry is used; the speed is printed unrounded with the unit taken
        // from the "units" preference.
        details.setText("Humidity: " + day.getHumidity() + "%\nWind: " + day.getSpeed() + OWMCurrentCard.speedUnit(sharedPreferences));
        icon.setImageResource(OWMCurrentCard.getIcon(day.getWeather().get(0).getIcon()));
    }
}
