// Stand-in for the Netatmo weather station API, which no registry serves: the callbacks a
// request answers through, on the main looper.
package com.netatmo.weatherstation.api;

import android.util.Log;

import com.netatmo.weatherstation.api.model.Measures;
import com.netatmo.weatherstation.api.model.Station;
import com.netatmo.weatherstation.sample.SampleHttpClient;

import org.json.JSONObject;

import java.util.List;

public class NetatmoResponseHandler {
    protected final SampleHttpClient httpClient;
    protected final int requestType;
    protected final String[] types;

    public NetatmoResponseHandler(SampleHttpClient httpClient, int requestType, String[] types) {
        this.httpClient = httpClient;
        this.requestType = requestType;
        this.types = types;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onLoginResponse() {
    }

    public void onGetDevicesListResponse(List<Station> devices) {
    }

    public void onGetMeasuresResponse(Measures measures) {
    }

    public void onFailure(Throwable e, JSONObject errorResponse) {
        Log.e("weather", "netatmo request " + requestType + " failed: " + errorResponse);
    }
}
