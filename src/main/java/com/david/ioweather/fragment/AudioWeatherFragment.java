/*
 * Shows current conditions for a place name passed in the fragment arguments under "loc".
 * onCreateView inflates the layout, binds the views and shows the raw name. onViewCreated then
 * encodes that name and requests current weather from OpenWeatherMap through Ion. The request runs
 * without blocking, and its callback parses the JSON with Gson into OwmModel, then fills in the
 * temperature, description, extras text and condition icon. Because onViewCreated reads
 * locationName, it depends on onCreateView having run first, which the fragment lifecycle
 * provides.
 */
package com.david.ioweather.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.OwmModel;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class AudioWeatherFragment extends Fragment {

    View view;
    ImageView weatherIcon;
    TextView weatherCond, weatherTemp, weatherLoc, weatherExtras;
    ImageView audioImage;

    String locationName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.audio_weather_fragment, container, false);

        weatherIcon = (ImageView) view.findViewById(R.id.audio_weather_icon);
        weatherCond = (TextView) view.findViewById(R.id.audio_weather_cond);
        weatherTemp = (TextView) view.findViewById(R.id.audio_weather_temp);
        weatherLoc = (TextView) view.findViewById(R.id.audio_weather_loc);
        weatherExtras = (TextView) view.findViewById(R.id.audio_weather_extra);
        audioImage = (ImageView) view.findViewById(R.id.audio_weather_image);

        // The arguments must be set and should hold "loc". The same field is reused later and
        // overwritten with its encoded form.
        locationName = getArguments().getString("loc");
        weatherLoc.setText(locationName);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The name is encoded for the query string; for example, "San Diego" becomes "San%20Diego".
        // This relies on onCreateView having set locationName first.
        locationName  = Uri.encode(locationName);

        // units=imperial makes the temperature arrive in Fahrenheit and the wind speed in mph,
        // which matches the "mph" label built below.
        String requestUrl = "http://api.openweathermap.org/data/2.5/weather?q="+locationName+"&units=imperial";


        Log.d("weather", requestUrl);

        // Ion delivers the response body as a String to onCompleted. There, either e is set (the
        // request failed) or jsonContent holds the body.
        Ion.with(getActivity())
                .load(requestUrl)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonContent) {
                        // On a request failure, the exception text replaces the extras line, and
                        // the temperature, condition and icon keep whatever they showed before.
                        if(e != null) {
                            Log.e("weather", e.toString());
                            weatherExtras.setText(e.toString());
                        } else {
                            // Parsing and every view update share one try. Malformed JSON, a
                            // missing object or an empty weather list throws part-way, so earlier
                            // setText calls stay applied and the error is only logged.
                            try {
                                Gson gson = new Gson();
                                OwmModel myObject = gson.fromJson(jsonContent, OwmModel.class);

                                // Appends the degree sign to the number as Gson parsed it. For
                                // example, 72.5 becomes "72.5°".
                                weatherTemp.setText(myObject.getMain().getTemp().toString() + "\u00B0");
                                weatherCond.setText(myObject.getWeather().get(0).getDescription());
                                // Builds three lines. For example, pressure 1015, humidity 60 and
                                // wind 5.1 give "Pressure: 1015 mb", " Humidity: 60%" and " Wind:
                                // 5.1mph".
                                weatherExtras.setText("Pressure: "+myObject.getMain().getPressure() + " mb" + "\n Humidity: " + myObject.getMain().getHumidity() + "%" + "\n Wind: "+myObject.getWind().getSpeed() + "mph");

                                // The icon code comes only from the first weather entry, and its
                                // "d" and "n" forms map to the same drawable. Codes 09 and 10 both
                                // pick rain, and 50 picks lightrain. A code matching none of these
                                // branches leaves the icon background unchanged.
                                if (myObject.getWeather().get(0).getIcon().contentEquals("01d") || myObject.getWeather().get(0).getIcon().contentEquals("01n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_sunny);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("02d") || myObject.getWeather().get(0).getIcon().contentEquals("02n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_mostlysunny);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("03d") || myObject.getWeather().get(0).getIcon().contentEquals("03n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_cloudy);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("04d") || myObject.getWeather().get(0).getIcon().contentEquals("04n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_mostlycloudy);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("09d") || myObject.getWeather().get(0).getIcon().contentEquals("09n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_rain);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("10d") || myObject.getWeather().get(0).getIcon().contentEquals("10n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_rain);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("11d") || myObject.getWeather().get(0).getIcon().contentEquals("11n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_storm);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("13d") || myObject.getWeather().get(0).getIcon().contentEquals("13n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_snow);
                                } else if (myObject.getWeather().get(0).getIcon().contentEquals("50d") || myObject.getWeather().get(0).getIcon().contentEquals("50n")) {
                                    weatherIcon.setBackgroundResource(R.drawable.googlenowweatherv3_lightrain);
                                }
                            } catch (Exception ex) {
                                Log.e("weather", ex.toString());
                            }
                        }
                    }
                });








    }
}
