/*
 * Shows a 3D globe with selectable weather overlays, centred on a latitude and longitude passed in
 * as string arguments "lat" and "lon". onCreateView inflates the layout and reads the arguments.
 * onViewCreated then builds the globe widget, fills the layer spinner and wires the recentre
 * button. onResume and onPause forward to that widget, which the fragment lifecycle always creates
 * beforehand in onViewCreated. The weather listener callbacks are left empty.
 */
package com.david.ioweather.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.david.ioweather.R;
import com.david.ioweather.utils.DataSourceAdapter;
import com.glob3.mobile.owm.shared.G3MOWMBuilder;
import com.glob3.mobile.owm.shared.G3MOWMListener;
import com.glob3.mobile.owm.shared.data.WeatherForecast;

import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.specific.G3MBuilder_Android;
import org.glob3.mobile.specific.G3MWidget_Android;

public class GlobeMapFragment extends Fragment implements G3MOWMListener {

  View             view;
  FrameLayout      holder;
  Spinner          spinner;
  ImageView        locationBtn;
  /**
   * Kept as strings and parsed with Double.parseDouble on every camera move, so a missing or
   * non-numeric argument throws when the view is set up or the button is tapped.
   */
  String           lat;
  String           lon;
  /**
   * Null until onViewCreated; the lifecycle overrides below rely on it being set by then.
   */
  private G3MWidget_Android widgetAndroid = null;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.globe_map_fragment, container, false);
    lat  = getArguments().getString("lat");
    lon  = getArguments().getString("lon");
    holder = (FrameLayout) view.findViewById(R.id.holder);
    spinner = (Spinner) view.findViewById(R.id.map_spinner);
    locationBtn = (ImageView)view.findViewById(R.id.location_btn);
    return view;
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final G3MBuilder_Android builder_android = new G3MBuilder_Android(getActivity());
    // Registers the weather layers on the builder before createWidget, so the widget is created
    // with them and getWeatherLayerList can feed the spinner.
    G3MOWMBuilder.buildG3MOWM(builder_android, this, G3MOWMBuilder.Platform.ANDROID);
    widgetAndroid = builder_android.createWidget();
    holder.addView(widgetAndroid);
    DataSourceAdapter dataAdapter = new DataSourceAdapter(getActivity(), G3MOWMBuilder.getWeatherLayerList());
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(dataAdapter);
    // Raises the spinner above the globe view added to the same holder just before.
    spinner.bringToFront();
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Turning everything off first leaves only the chosen layer visible, so spinner position N
        // shows just the Nth entry of getWeatherLayerList, the same list the adapter displays.
        G3MOWMBuilder.disableAllWeatherLayers();
        G3MOWMBuilder.enableLayer(G3MOWMBuilder.getWeatherLayerList().get(position));
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    locationBtn.setColorFilter(getResources().getColor(R.color.white));
    locationBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flies back to the argument coordinates at height 50000, the same target as the initial
        // move below.
        widgetAndroid.setAnimatedCameraPosition(new Geodetic3D(Angle.fromDegrees(Double.parseDouble(lat)), Angle.fromDegrees(Double.parseDouble(lon)), 50000));
      }
    });
    // Starts the camera at the passed location as soon as the view exists.
    widgetAndroid.setAnimatedCameraPosition(new Geodetic3D(Angle.fromDegrees(Double.parseDouble(lat)), Angle.fromDegrees(Double.parseDouble(lon)), 50000));
  }

  @Override
  public void onError(String error) {
  }

  @Override
  public void onWeatherForecast(WeatherForecast forecast) {
  }

  @Override
  public void onLocation(String location) {
  }

  @Override
  public void currentLocation() {
  }

  @Override
  public void onResume(){
    super.onResume();
    widgetAndroid.onResume();
  }

  @Override
  public void onPause(){
    super.onPause();
    widgetAndroid.onPause();
  }

}
