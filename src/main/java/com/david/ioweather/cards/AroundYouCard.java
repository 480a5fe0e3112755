/*
 * Shows current cloud cover, ozone and visibility from a ForecastIO response. The unit word for
 * visibility comes first from the "units" preference, where "i" means miles and "m" means
 * kilometers. If that preference is absent or holds another value, it comes from the response's
 * units flag. Only the label changes; no value is converted.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;

import dme.forecastiolib.FIOCurrently;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.MessageFormat;

public class AroundYouCard extends Card {
    TextView youCloud, youOzone, youVis;
    ForecastIO forecastIO;
    SharedPreferences sharedPreferences;

    public AroundYouCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public AroundYouCard(Context context, ForecastIO forecastIO, SharedPreferences sharedPreferences) {
        this(context, R.layout.around_you_card);
        this.mContext = context;
        this.forecastIO = forecastIO;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        youOzone = (TextView) parent.findViewById(R.id.you_ozone);
        youCloud = (TextView) parent.findViewById(R.id.you_cloud);
        youVis = (TextView) parent.findViewById(R.id.you_vis);

        FIOCurrently fioCurrently = new FIOCurrently(forecastIO);
        // The #.##% pattern multiplies by 100 and keeps at most two decimals, so a cloudCover of
        // 0.456 shows as "45.6%".
        String actualResult = MessageFormat.format("{0,number,#.##%}", fioCurrently.get().cloudCover());
        youCloud.setText(actualResult + " Cloud cover");
        // Ozone is shown as returned, with a DU suffix.
        youOzone.setText("Ozone: " + fioCurrently.get().ozone() + " DU");

        // Returns null when the preference was never saved, which hands the choice to the response
        // flags.
        String units = sharedPreferences.getString("units", null);
        // Miles is the default and stays when no checked value matches.
        String unitString = " miles ";

        // contentEquals compares exactly, so only a lowercase "i" or "m" selects a unit here.
        if (units != null && units.contentEquals("i")) {
            unitString = " miles ";
        } else if (units != null && units.contentEquals("m")) {
            unitString = " kilometers ";
        } else {
            // This needs the forecast flags to carry "units" whenever the preference is unset.
            // "us" gives miles; "si" and "ca" give kilometers.
            if (forecastIO.getFlags().get("units").asString().contentEquals("us")) {
                unitString = " miles ";
            } else if (forecastIO.getFlags().get("units").asString().contentEquals("si")) {
                unitString = " kilometers ";
            } else if (forecastIO.getFlags().get("units").asString().contentEquals("ca")) {
                unitString = " kilometers ";
            } else if (forecastIO.getFlags().get("units").asString().contentEquals("si")) {
                unitString = " kilometers ";
            }
        }

        // Visibility is printed as returned; the unit word only labels it.
        youVis.setText(fioCurrently.get().visibility() + unitString + " of visibility");
    }
}
