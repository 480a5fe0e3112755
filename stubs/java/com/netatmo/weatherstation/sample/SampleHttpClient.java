// Stand-in for the Netatmo weather station client, which no registry serves: the device and its
// sign-in, without HTTP.
package com.netatmo.weatherstation.sample;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netatmo.weatherstation.api.NetatmoResponseHandler;
import com.netatmo.weatherstation.api.model.Measures;
import com.netatmo.weatherstation.api.model.Module;
import com.netatmo.weatherstation.api.model.Station;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

/**
 * Sign-in takes any non-empty e-mail and password and stores tokens in the "netatmo" preferences;
 * the account has one station with one module, whose readings follow the clock. Answers arrive on
 * the main looper.
 */
public class SampleHttpClient {
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SampleHttpClient(Context context) {
        prefs = context.getSharedPreferences("netatmo", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return prefs.getString("access_token", null);
    }

    public void login(final String email, final String password, final NetatmoResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    responseHandler.onFailure(null, error("invalid_grant"));
                } else {
                    prefs.edit().putString("access_token", UUID.randomUUID().toString())
                            .putString("refresh_token", UUID.randomUUID().toString())
                            .putString("email", email).apply();
                    responseHandler.onLoginResponse();
                }
                responseHandler.onFinish();
            }
        });
    }

    public void getDevicesList(final NetatmoResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                if (getAccessToken() == null) {
                    responseHandler.onFailure(null, error("invalid_token"));
                } else {
                    // The library client gets station and module ids from the server; here they
                    // come from the stored e-mail's hash, whose low 24 bits, say 0x1a2b3c, give
                    // 1a:2b:3c, so one e-mail keeps the same ids.
                    String mac = String.format("%06x", prefs.getString("email", "").hashCode() & 0xffffff)
                            .replaceAll("(..)(..)(..)", "$1:$2:$3");
                    Station station = new Station("70:ee:50:" + mac, "Home",
                            Collections.singletonList(new Module("02:00:00:" + mac, "Outdoor")));
                    responseHandler.onGetDevicesListResponse(Collections.singletonList(station));
                }
                responseHandler.onFinish();
            }
        });
    }

    /** The latest readings of the given types, at the current time of day. */
    public void getLastMeasures(String stationId, String moduleId, String scale, final String[] types,
                                final NetatmoResponseHandler responseHandler) {
        // stationId, moduleId and scale are ignored, and any type not matched below leaves its
        // reading at zero.
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                if (getAccessToken() == null) {
                    responseHandler.onFailure(null, error("invalid_token"));
                } else {
                    Calendar now = Calendar.getInstance();
                    double day = 2 * Math.PI * (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 1440;
                    double week = 2 * Math.PI * now.get(Calendar.DAY_OF_YEAR) / 7;
                    Measures measures = new Measures(now.getTimeInMillis() / 1000);
                    for (String type : types) {
                        if (type.equals("Temperature")) {
                            // Readings are computed from the clock: at midnight cos(day) is 1, so
                            // temperature is (210 - 15) / 10 = 19.5, and at noon it is 22.5;
                            // pressure cycles round 1013.0 over seven days.
                            measures.setTemperature(Math.round(210 - 15 * Math.cos(day)) / 10.0);
                        } else if (type.equals("Pressure")) {
                            measures.setPressure(Math.round(10130 + 80 * Math.sin(week)) / 10.0);
                        } else if (type.equals("Co2")) {
                            measures.setCO2((int) Math.round(700 - 250 * Math.cos(day)));
                        } else if (type.equals("Noise")) {
                            measures.setNoise((int) Math.round(42 - 8 * Math.cos(day)));
                        } else if (type.equals("Humidity")) {
                            measures.setHumidity((int) Math.round(48 + 6 * Math.cos(day)));
                        }
                    }
                    responseHandler.onGetMeasuresResponse(measures);
                }
                responseHandler.onFinish();
            }
        });
    }

    private static JSONObject error(String error) {
        try {
            return new JSONObject().put("error", error);
        } catch (JSONException e) {
            return null;
        }
    }
}
