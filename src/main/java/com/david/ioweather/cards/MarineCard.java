/*
 * Parses a marine-weather JSON string with Gson and fills four text views with water temperature,
 * air temperature, swell and wind for the first hourly entry of the first day. The "units"
 * preference picks the figures: "m" selects Celsius and kph, while "i", a missing value or
 * anything else selects Fahrenheit and mph. Swell height is shown in metres in every case.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.wwomarine.WWOMarine;
import com.google.gson.Gson;

import it.gmariotti.cardslib.library.internal.Card;

public class MarineCard extends Card {


    /**
     * Raw JSON handed in by the caller; it is parsed again each time the card binds its inner
     * views.
     */
    String result;
    SharedPreferences sharedPreferences;
    TextView waterTemp, airTemp, swellCond, windCond;

    public MarineCard(Context context, String result, SharedPreferences sharedPreferences) {
        this(context, R.layout.marine_card);
        this.mContext = context;
        this.result = result;
        this.sharedPreferences = sharedPreferences;
    }

    public MarineCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        waterTemp = (TextView) parent.findViewById(R.id.water_temp);
        airTemp = (TextView) parent.findViewById(R.id.air_temp);
        swellCond = (TextView) parent.findViewById(R.id.swell_cond);
        windCond = (TextView) parent.findViewById(R.id.wind_cond);
        try {
            // This instance is replaced by the fromJson result on the next statement.
            WWOMarine wwoMarine = new WWOMarine();
            Gson gson = new Gson();
            // Gson returns null for null or empty input, which makes the getter chain below throw
            // and land in the catch.
            wwoMarine = gson.fromJson(result, WWOMarine.class);
            String units = sharedPreferences.getString("units", null);
            // contentEquals matches exact characters, so "I" or "imperial" falls through to the
            // final branch, which repeats the imperial output.
            if (units != null && units.contentEquals("i")) {
                // Every value comes from weather index 0 and hourly index 0; a missing list or
                // entry throws here and ends in the catch.
                String temp = wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWaterTemp_F() + "°";
                waterTemp.setText(temp);

                String airTemps = wwoMarine.getData().getWeather().get(0).getHourly().get(0).getTempF() + "°";
                airTemp.setText(airTemps);

                // Swell uses the metre getter in this branch too, so its unit does not follow the
                // units setting.
                String swell = "Swell: " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getSwellHeight_m() + "m";
                swellCond.setText(swell);

                String wind = "Wind: " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWindspeedMiles() + " mph " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWinddir16Point();
                windCond.setText(wind);
            } else if (units != null && units.contentEquals("m")) {
                String temp = wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWaterTemp_C() + "°";
                waterTemp.setText(temp);

                String airTemps = wwoMarine.getData().getWeather().get(0).getHourly().get(0).getTempC() + "°";
                airTemp.setText(airTemps);

                String swell = "Swell: " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getSwellHeight_m() + "m";
                swellCond.setText(swell);

                // Example: windspeedKmph 15 with direction NNE shows "Wind: 15 kph NNE".
                String wind = "Wind: " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWindspeedKmph() + " kph " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWinddir16Point();
                windCond.setText(wind);
            } else {
                String temp = wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWaterTemp_F() + "°";
                waterTemp.setText(temp);

                String airTemps = wwoMarine.getData().getWeather().get(0).getHourly().get(0).getTempF() + "°";
                airTemp.setText(airTemps);

                String swell = "Swell: " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getSwellHeight_m() + "m";
                swellCond.setText(swell);

                String wind = "Wind: " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWindspeedMiles() + " mph " + wwoMarine.getData().getWeather().get(0).getHourly().get(0).getWinddir16Point();
                windCond.setText(wind);
            }
        } catch (Exception e) {
            // Only the wind line shows the failure message; views filled before the exception keep
            // their new values and the others are left as they were.
            windCond.setText("Marine information unavailable");
        }

    }

}
