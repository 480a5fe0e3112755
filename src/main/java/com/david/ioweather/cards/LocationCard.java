/*
 * Shows the given position as a satellite map image with a red marker, plus a reverse-geocoded
 * address. Binding parses lat and lon, starts CityAsyncTask to look up the address off the main
 * thread, loads the map through Picasso, and makes a card tap open a geo: URI in whatever app
 * handles it. The task fills the shared address fields in the background, and onPostExecute copies
 * them into the three text views on the main thread.
 */
package com.david.ioweather.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;
import java.util.Locale;

public class LocationCard extends Card {
    TextView locAddy, locCity, locAdmin;
    ImageView locImg, mapLocate;
    /**
     * Written by CityAsyncTask.doInBackground and read by onPostExecute; the text views show
     * whatever these hold when the task finishes.
     */
    String cityState, streetAdd, subArea;
    String lat, lon;
    Activity activity;
    CityAsyncTask cst;
    public LocationCard(Context context, String lat, String lon, Activity activity) {
        this(context, R.layout.location_card);
        this.mContext = context;
        this.lat = lat;
        this.lon = lon;
        this.activity = activity;
    }

    public LocationCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        locAddy = (TextView) parent.findViewById(R.id.loc_addy);
        locCity = (TextView) parent.findViewById(R.id.loc_city);
        locAdmin = (TextView) parent.findViewById(R.id.loc_admin);
        locImg = (ImageView) parent.findViewById(R.id.loc_image);
        mapLocate = (ImageView) parent.findViewById(R.id.map_locate);
        mapLocate.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        String getMapURL = "http://maps.googleapis.com/maps/api/staticmap?zoom=18&size=750x500&maptype=satellite&markers=size:mid|color:red|" + lat + "," + lon + "&sensor=false";
        // Double.parseDouble throws on null or non-numeric text, so lat and lon must be valid
        // decimal strings before the card is bound. A new task is created on each bind because an
        // AsyncTask can execute only once.
        cst = new CityAsyncTask(activity, Double.parseDouble(lat), Double.parseDouble(lon));
        cst.execute();
        Picasso.with(mContext).load(getMapURL).into(locImg);
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {

                // The geo URI carries the raw lat and lon strings, e.g. lat "40.7" and lon "-74.0"
                // give "geo:40.7,-74.0".
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:" + lat + "," + lon));
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * A non-static inner class, so it can write the enclosing card's address fields and text
     * views.
     */
    public class CityAsyncTask extends AsyncTask<String, String, String> {
        double latitude;
        double longitude;
        Activity act;

        public CityAsyncTask(Activity act, double latitude, double longitude) {
            this.act = act;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected String doInBackground(String... urls) {
            String zip = "";
            Geocoder geocoder;
            List<Address> addresses;
            // Geocoder uses the device locale, so street and region names come back in the user's
            // language where available.
            geocoder = new Geocoder(act, Locale.getDefault());

            try {
                // An empty result list makes get(0) throw, which the catch below treats the same
                // as a failed lookup.
                addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the maximum number of results

                zip = addresses.get(0).getPostalCode();
                subArea = (addresses.get(0).getThoroughfare() + ", " + addresses.get(0).getLocality());
                streetAdd = (addresses.get(0).getAddressLine(0));
                cityState = (addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryCode());

            } catch (Exception e) {
                e.printStackTrace();
                // The failure path sets only streetAdd and cityState; subArea keeps whatever value
                // it held before.
                streetAdd = "Address unavailable";
                cityState = "City, State, and Country unavailable";

            }
            return zip;
        }

        @Override
        protected void onPostExecute(String zip) {
            super.onPostExecute(zip);
            locAddy.setText(streetAdd);
            locCity.setText(cityState);
            locAdmin.setText(subArea);
        }
    }

}
