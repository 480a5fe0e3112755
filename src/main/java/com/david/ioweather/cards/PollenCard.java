/*
 * Shows today's pollen count and a pollen description for a postal code, fetched from a web pollen
 * forecast service. With a zip code the request starts directly in setupInnerViewElements. Without
 * one, CityAsyncTask reverse-geocodes the stored latitude and longitude off the main thread and
 * sends the same request from onPostExecute. Both paths parse the reply the same way and write the
 * result, or an "unavailable" message, into sensorReading.
 */
package com.david.ioweather.cards;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import it.gmariotti.cardslib.library.internal.Card;

import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;

public class PollenCard extends Card {

	String lat;
	String lon;
	TextView sensorText, sensorReading;
	Activity activity;
	String zipCode;
	ImageView img;
	CityAsyncTask cst;

	public PollenCard(Context context, Activity activity, String lat,
			String lon, String zip) {
		this(context, R.layout.uv_card);
		this.mContext = context;
		this.activity = activity;
		this.lat = lat;
		this.lon = lon;
		this.zipCode = zip;

	}

	public PollenCard(Context context, int innerLayout) {
		super(context, innerLayout);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {

		sensorText = (TextView) parent.findViewById(R.id.sensor_title);
		sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);
		img = (ImageView) parent.findViewById(R.id.index_color);
		// Nothing here sets the index color image of the uv_card layout, so it is hidden.
		img.setVisibility(View.GONE);
		// A null zip takes the geocoding path, which needs lat and lon to be decimal text;
		// Double.parseDouble throws NumberFormatException otherwise.
		if (zipCode != null) {

			String requestUrl = "http://www.claritin.com/weatherpollenservice/weatherpollenservice.svc/getforecast/"
					+ zipCode;

			// Ion runs the request asynchronously and its callback gets either an exception or the
			// body as a string. The "Today's Pollen" heading below is therefore set before any
			// reply arrives.
			Ion.with(mContext).load(requestUrl).asString()
					.setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String jsonContent) {
							if (e != null) {
								Log.e("weather", e.toString());

								sensorReading
										.setText("Pollen information unavailable");
							} else {
								// The reply is JSON text wrapped as a JSON string. For a body
								// "{\"a\":1}", substring drops the first and last characters and
								// removing backslashes leaves {"a":1}. A body shorter than two
								// characters makes substring throw, which the catch turns into
								// "Pollen data unavailable".
								try {
									// Strip the surrounding quotes and the escaping backslashes
									String pollenData = jsonContent.substring(
											1,
											jsonContent.length() - 1).replace(
											"\\", "");

									Log.d("weather", pollenData.toString());

									Reader reader = new StringReader(pollenData
											.toString());

									JsonReader jsonReader = new JsonReader(
											reader);
									jsonReader.setLenient(true);

									JsonParser jsonParser = new JsonParser();
									JsonElement je = jsonParser
											.parse(pollenData.toString());
									// Expects an object holding pollenForecast with a forecast
									// array and a pp value; a missing key or wrong type throws and
									// is caught below.
									JsonObject jo = je.getAsJsonObject();
									jo = jo.getAsJsonObject("pollenForecast");
									JsonArray forecast = jo
											.getAsJsonArray("forecast");

									// toString on a JSON string keeps its quotes, so "\"High\""
									// becomes High after the replace.
									String pp = jo.get("pp").toString();
									pp = pp.replace("\"", "");

									// The first forecast entry is printed as its JSON text; an
									// empty array throws and is caught below.
									sensorReading.setText("Pollen Count: "
											+ forecast.get(0).toString()
											+ "\n" + "Pollen: " + pp);

								} catch (Exception e1) {
									sensorReading
											.setText("Pollen data unavailable");
								}
							}
						}
					});
		} else {

			cst = new CityAsyncTask(activity, Double.parseDouble(lat),
					Double.parseDouble(lon));
			cst.execute();
		}

		sensorText.setText("Today's Pollen");

	}

	/**
	 * Inner, non-static class, so onPostExecute can reach the card's mContext and sensorReading.
	 * doInBackground finds a postal code on a worker thread, and onPostExecute then requests the
	 * pollen forecast for it on the main thread.
	 */
	public class CityAsyncTask extends AsyncTask<String, String, String> {

		Activity act;
		double latitude;
		double longitude;

		public CityAsyncTask(Activity act, double latitude, double longitude) {
			this.act = act;
			this.latitude = latitude;
			this.longitude = longitude;

		}

		@Override
		protected String doInBackground(String... strings) {
			// Stays at its initial value if geocoding throws; getPostalCode itself may also return
			// null, which is passed on as the result.
			String postalcode = "";

			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(act, Locale.getDefault());

			try {
				// Asks for at most one address; an empty list makes get(0) throw, which the catch
				// absorbs.
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				Address address = addresses.get(0);

				postalcode = address.getPostalCode();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return postalcode;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			try {
				Log.d("weather", result);
			} catch (Exception e) {
				Log.e("weather", e.toString());
			}

			// A null result is joined into the URL as the text "null".
			String requestUrl = "http://www.claritin.com/weatherpollenservice/weatherpollenservice.svc/getforecast/"
					+ result;

			Ion.with(mContext).load(requestUrl).asString()
					.setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String jsonContent) {
							if (e != null) {
								Log.e("weather", e.toString());
								sensorReading
										.setText("Pollen information unavailable");
							} else {

								try {
									// Strip the surrounding quotes and the escaping backslashes
									String pollenData = jsonContent.substring(
											1,
											jsonContent.length() - 1).replace(
											"\\", "");
									Log.d("weather", pollenData.toString());

									Reader reader = new StringReader(pollenData
											.toString());

									JsonReader jsonReader = new JsonReader(
											reader);
									jsonReader.setLenient(true);

									JsonParser jsonParser = new JsonParser();
									JsonElement je = jsonParser
											.parse(pollenData.toString());
									JsonObject jo = je.getAsJsonObject();
									jo = jo.getAsJsonObject("pollenForecast");
									JsonArray forecast = jo
											.getAsJsonArray("forecast");
									String pp;
									pp = jo.get("pp").toString();
									pp = pp.replace("\"", "");

									// Same parsing as the zip-code path; only the label differs,
									// "Pollen:" with no space.
									sensorReading.setText("Pollen Count: "
											+ forecast.get(0).toString() + "\n"
											+ "Pollen:" + pp);
								} catch (Exception e1) {
									sensorReading
											.setText("Pollen data unavailable");
								}
							}
						}
					});

		}
	}

}
