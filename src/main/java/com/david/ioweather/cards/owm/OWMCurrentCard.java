/*
 * Card that parses a raw OpenWeatherMap current-weather JSON string into OwmModel with the
 * caller's Gson on each bind, and fills the owm_card layout from it. Its static helpers speedUnit
 * and getIcon are shared with OWMDailyCard and OWMHourlyCard, so every OWM card labels wind speed
 * and picks icons the same way.
 */
package com.david.ioweather.cards.owm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.OwmModel;
import com.google.gson.Gson;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Card showing the current conditions of an OpenWeatherMap /weather response: place, temperature,
 * condition with its icon, high and low, humidity, wind and pressure.
 */
public class OWMCurrentCard extends Card {
    TextView title, temp, desc, details;
    ImageView icon;
    String json;
    SharedPreferences sharedPreferences;
    Gson gson;

    /**
     * The JSON is stored unparsed; parsing happens in setupInnerViewElements each time the card
     * binds.
     */
    public OWMCurrentCard(Context context, String json, SharedPreferences sharedPreferences, Gson gson) {
        this(context, R.layout.owm_card);
        this.mContext = context;
        this.json = json;
        this.sharedPreferences = sharedPreferences;
        this.gson = gson;
    }

    public OWMCurrentCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        title = (TextView) parent.findViewById(R.id.owm_title);
        temp = (TextView) parent.findViewById(R.id.owm_temp);
        desc = (TextView) parent.findViewById(R.id.owm_desc);
        details = (TextView) parent.findViewById(R.id.owm_details);
        icon = (ImageView) parent.findViewById(R.id.owm_icon);

        // Malformed JSON or a missing block lands in the catch, which shows only the message.
        try {
            // Views set before a failure keep their new text; only desc is replaced by the
            // message. For example, a response with a name but no main block shows the place name
            // above "Current conditions unavailable".
            OwmModel model = gson.fromJson(json, OwmModel.class);

            title.setText(model.getName());
            // The temperature is rounded and shown with a bare degree sign, so 21.6 shows as
            // "22°".
            temp.setText(Math.round(model.getMain().getTemp()) + "°");
            // Only the first weather entry is used, for both the description and the icon. An
            // empty list throws here and ends in the catch.
            desc.setText(model.getWeather().get(0).getDescription());
            // Humidity, wind speed and pressure are printed unrounded; a speed of 3.6 with units
            // "m" reads "Wind: 3.6 m/s".
            details.setText("High: " + Math.round(model.getMain().getTempMax()) + "° Low: " + Math.round(model.getMain().getTempMin()) + "°"
                    + "\nHumidity: " + model.getMain().getHumidity() + "%"
                    + "\nWind: " + model.getWind().getSpeed() + speedUnit(sharedPreferences)
                    + "\nPressure: " + model.getMain().getPressure() + " mb");
            icon.setImageResource(getIcon(model.getWeather().get(0).getIcon()));
        } catch (Exception e) {
            Log.e("weather", e.toString());
            desc.setText("Current conditions unavailable");
        }
    }

    /**
     * OpenWeatherMap sends m/s for "m" (metric) and mph otherwise (imperial).
     */
    static String speedUnit(SharedPreferences sharedPreferences) {
        // A null value, "i" or any other value yields mph; only "m" gives m/s.
        String units = sharedPreferences.getString("units", null);
        if (units != null && units.contentEquals("m")) {
            return " m/s";
        } else {
            return " mph";
        }
    }

    /**
     * Same icon mapping as the OWM widgets: day and night forms share a drawable, codes 09 and 10
     * both show rain, 50 shows light rain and unknown codes show "na".
     */
    static int getIcon(String icon) {
        // Codes must match exactly: "10n" gives rain, "11d" gives storm, and an unlisted code such
        // as "12d" gives na.
        if (icon.contentEquals("01d") || icon.contentEquals("01n")) {
            return R.drawable.googlenowweatherv3_sunny;
        } else if (icon.contentEquals("02d") || icon.contentEquals("02n")) {
            return R.drawable.googlenowweatherv3_mostlysunny;
        } else if (icon.contentEquals("03d") || icon.contentEquals("03n")) {
            return R.drawable.googlenowweatherv3_cloudy;
        } else if (icon.contentEquals("04d") || icon.contentEquals("04n")) {
            return R.drawable.googlenowweatherv3_mostlycloudy;
        } else if (icon.contentEquals("09d") || icon.contentEquals("09n")) {
            return R.drawable.googlenowweatherv3_rain;
        } else if (icon.contentEquals("10d") || icon.contentEquals("10n")) {
            return R.drawable.googlenowweatherv3_rain;
        } else if (icon.contentEquals("11d") || icon.contentEquals("11n")) {
            return R.drawable.googlenowweatherv3_storm;
        } else if (icon.contentEquals("13d") || icon.contentEquals("13n")) {
            return R.drawable.googlenowweatherv3_snow;
        } else if (icon.contentEquals("50d") || icon.contentEquals("50n")) {
            return R.drawable.googlenowweatherv3_lightrain;
        } else {
            return R.drawable.googlenowweatherv3_na;
        }
    }
}
