/*
 * Shows air quality readings parsed from a JSON array of AQI entries. The first entry fills the
 * main reading line and tints indexColor, and a second entry, if present, fills textT and tints
 * indexColorT; with a single entry both of those are hidden. Each tint follows fixed AQI bands.
 * Any exception during parsing or display switches the card to "AQI not available" and hides the
 * second line and both indicators.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.aqi.AQI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.gmariotti.cardslib.library.internal.Card;

import java.lang.reflect.Type;
import java.util.List;

public class AqiCard extends Card {
    TextView sensorText, sensorReading, textT;
    ImageView indexColor, indexColorT;
    Context mContext;
    Gson mGson;
    /**
     * Raw JSON text from the caller, parsed again on every setupInnerViewElements call.
     */
    String jsonContent;

    public AqiCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public AqiCard(Context context, Gson gson, String jsonContent) {
        this(context, R.layout.aqi_card);
        this.mContext = context;
        this.mGson = gson;
        this.jsonContent = jsonContent;
    }


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);
        indexColor = (ImageView) parent.findViewById(R.id.index_color);
        indexColorT = (ImageView) parent.findViewById(R.id.index_color_t);
        textT = (TextView) parent.findViewById(R.id.sensor_reading_t);

        // Both indicators start from the same drawable; the colour filters below tint them by
        // band.
        indexColor.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uv_one));
        indexColorT.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uv_one));

        sensorText.setText("Air Quality Index");

        try {
            Gson gson = new Gson();
            // The TypeToken keeps the List<AQI> element type so Gson builds AQI objects rather
            // than generic maps.
            final Type collectionType = new TypeToken<List<AQI>>() {
            }.getType();
            // Null input makes fromJson return null, and an empty array gives an empty list; the
            // size() call or get(0) below then throws, and the catch shows the fallback.
            final List<AQI> lcs = gson.fromJson(jsonContent, collectionType);

            Log.d("weather", "size " + lcs.size());

            sensorReading.setText(lcs.get(0).getParameterName() + ": " + lcs.get(0).getAQI() + " (" + lcs.get(0).getCategory().getName() + ")");

            if (lcs.size() > 1) {
                textT.setText(lcs.get(1).getParameterName() + ": " + lcs.get(1).getAQI() + " (" + lcs.get(1).getCategory().getName() + ")");
            } else {
                textT.setVisibility(View.GONE);
            }

            // Bands are 0–50, 51–100, 101–150, 151–200, 201–300 and 301 and above, each with its
            // own colour; any other value, such as a negative one, gets black. For example, 120
            // falls in 101–150 and takes uv_seven.
            if (lcs.get(0).getAQI() >= 0 && lcs.get(0).getAQI() <= 50) {
                indexColor.setColorFilter(mContext.getResources().getColor(R.color.holo_green_dark));
            } else if (lcs.get(0).getAQI() >= 51 && lcs.get(0).getAQI() <= 100) {
                indexColor.setColorFilter(mContext.getResources().getColor(R.color.gplus_color_2));
            } else if (lcs.get(0).getAQI() >= 101 && lcs.get(0).getAQI() <= 150) {
                indexColor.setColorFilter(mContext.getResources().getColor(R.color.uv_seven));

            } else if (lcs.get(0).getAQI() >= 151 && lcs.get(0).getAQI() <= 200) {
                indexColor.setColorFilter(mContext.getResources().getColor(R.color.custom_red));
            } else if (lcs.get(0).getAQI() >= 201 && lcs.get(0).getAQI() <= 300) {
                indexColor.setColorFilter(mContext.getResources().getColor(R.color.uv_eleven));
            } else if (lcs.get(0).getAQI() >= 301) {
                indexColor.setColorFilter(mContext.getResources().getColor(R.color.aqi_extreme));
            } else {
                indexColor.setColorFilter(mContext.getResources().getColor(R.color.black));
            }

            // The second entry uses the same bands on indexColorT; with one entry its indicator is
            // hidden, matching textT above.
            if (lcs.size() > 1) {
                if (lcs.get(1).getAQI() >= 0 && lcs.get(1).getAQI() <= 50) {
                    indexColorT.setColorFilter(mContext.getResources().getColor(R.color.holo_green_dark));
                } else if (lcs.get(1).getAQI() >= 51 && lcs.get(1).getAQI() <= 100) {
                    indexColorT.setColorFilter(mContext.getResources().getColor(R.color.gplus_color_2));
                } else if (lcs.get(1).getAQI() >= 101 && lcs.get(1).getAQI() <= 150) {
                    indexColorT.setColorFilter(mContext.getResources().getColor(R.color.uv_seven));

                } else if (lcs.get(1).getAQI() >= 151 && lcs.get(1).getAQI() <= 200) {
                    indexColorT.setColorFilter(mContext.getResources().getColor(R.color.custom_red));
                } else if (lcs.get(1).getAQI() >= 201 && lcs.get(1).getAQI() <= 300) {
                    indexColorT.setColorFilter(mContext.getResources().getColor(R.color.uv_eleven));
                } else if (lcs.get(1).getAQI() >= 301) {
                    indexColorT.setColorFilter(mContext.getResources().getColor(R.color.aqi_extreme));
                } else {
                    indexColorT.setColorFilter(mContext.getResources().getColor(R.color.black));
                }
            } else {
                indexColorT.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Reached for any exception in the block, even after some views were already filled;
            // the card then shows only the fallback text.
            Log.e("weather", e.toString());
            sensorReading.setText("AQI not available");
            indexColor.setVisibility(View.GONE);
            indexColorT.setVisibility(View.GONE);
            textT.setVisibility(View.GONE);
        }
    }
}
