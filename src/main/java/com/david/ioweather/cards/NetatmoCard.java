/*
 * Shows readings from a weather station account, or a login form when no access token is stored.
 * Login runs attemptLogin, then netatmoLogin, whose onLoginResponse calls getStations. getStations
 * lists the stations and chains a second request for the first module's latest measures. Most view
 * changes from network callbacks are posted through a Handler made in the constructor. mInProgress
 * is set in a login's onStart and cleared in its onFinish; attemptLogin ignores taps while it is
 * set.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.ioweather.R;
import com.netatmo.weatherstation.api.NetatmoResponseHandler;
import com.netatmo.weatherstation.api.model.Measures;
import com.netatmo.weatherstation.api.model.Station;
import com.netatmo.weatherstation.sample.SampleHttpClient;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetatmoCard extends Card {
	private static final String TAG = "weather";
	SampleHttpClient mHttpClient;

	private String mEmail, mPassword;
	private EditText mEmailView;
	private EditText mPasswordView;

	Button signIn;
	TextView testData, stationTitle;

	/**
	 * A Handler made with no arguments is bound to the looper of the thread running the
	 * constructor, so posted runnables execute there.
	 */
	Handler handler;

	LinearLayout loginView, dataView;

	/**
	 * Shared between attemptLogin, which reads it, and the login callbacks, which set and clear
	 * it.
	 */
	private Boolean mInProgress = false;

	public NetatmoCard(Context context, int innerLayout) {
		super(context, innerLayout);
		handler = new Handler();
	}

	/**
	 * Chains to the two-argument constructor, which creates the Handler, then sets the base card's
	 * context that the HTTP clients are built from.
	 */
	public NetatmoCard(Context context) {
		this(context, R.layout.netatmo_card);
		this.mContext = context;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {

		mEmailView = (EditText) parent.findViewById(R.id.netatmo_email);
		mPasswordView = (EditText) parent.findViewById(R.id.netatmo_password);

		loginView = (LinearLayout) parent.findViewById(R.id.netatmo_login_view);
		dataView = (LinearLayout) parent.findViewById(R.id.netatmo_data_view);

		signIn = (Button) parent.findViewById(R.id.btn_signin);
		testData = (TextView) parent.findViewById(R.id.test_data);
		stationTitle = (TextView) parent.findViewById(R.id.netatmo_station);

		// A non-null stored access token is taken to mean the user already signed in, so the data
		// view is shown and stations are fetched at once.
		mHttpClient = new SampleHttpClient(mContext);
		if (mHttpClient.getAccessToken() != null) {
			dataView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
			getStations();

		} else {
			dataView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		}

		signIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}

	/**
	 * Requests the account's stations. On response it swaps in the data view, then on the handler
	 * thread names the first station and asks for the latest measures of that station's first
	 * module. The same five-name types array goes to both the request and its response handler.
	 */
	public void getStations() {
		mHttpClient.getDevicesList(new NetatmoResponseHandler(mHttpClient, 1,
				null) {
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onGetDevicesListResponse(final List<Station> devices) {

				dataView.setVisibility(View.VISIBLE);
				loginView.setVisibility(View.GONE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						final String types[] = { "Noise", "Co2", "Pressure",
								"Humidity", "Temperature" };

						List<String> stationsNames = new ArrayList<String>();

						for (Station station : devices) {
							stationsNames.add(station.getName());
						}

						// Only the first device and its first module are used. An account with
						// no station, or a station with no modules, has nothing to read.
						if (devices.isEmpty() || devices.get(0).getModules().isEmpty()) {
							stationTitle.setText("No station modules found");
							return;
						}
						stationTitle.setText("Station: "
								+ devices.get(0).getName());

						mHttpClient.getLastMeasures(devices.get(0).getId(),
								devices.get(0).getModules().get(0).getId(),
								"max", types, new NetatmoResponseHandler(
										mHttpClient, 2, types) {
									public void onGetMeasuresResponse(
											final Measures measures) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Each value is joined into five labeled lines as
												// Measures returns it; the units are fixed labels,
												// not conversions.
												testData.setText("Temp: "
														+ measures
																.getTemperature()
														+ "°" + "\n"
														+ "Pressure: "
														+ measures
																.getPressure()
														+ " mb" + "\n" + "CO2: "
														+ measures.getCO2()
														+ " ppm" + "\n"
														+ "Noise: "
														+ measures.getNoise()
														+ " db" + "\n"
														+ "Humidity: "
														+ measures
																.getHumidity()
														+ "%");
											}
										});
									}

									public void onFinish() {
										super.onFinish();
									}
								});
					}
				});
			}

			public void onFinish() {
				super.onFinish();
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});

			}
		});
	}

	public void attemptLogin() {

		// A tap while a login is running does nothing and shows no error.
		if (!mInProgress) {

			// Reset errors.
			mEmailView.setError(null);
			mPasswordView.setError(null);

			// Store values at the time of the login attempt.
			mEmail = mEmailView.getText().toString();
			mPassword = mPasswordView.getText().toString();

			boolean cancel = false;
			View focusView = null;

			// Check for a valid password.
			if (TextUtils.isEmpty(mPassword)) {
				mPasswordView.setError("Password Required");
				focusView = mPasswordView;
				cancel = true;
			}

			// Check for a valid email address.
			if (TextUtils.isEmpty(mEmail)) {
				mEmailView.setError("Error Required");
				focusView = mEmailView;
				cancel = true;
			} else if (!mEmail.contains("@")) {
				mEmailView.setError("Invalid Email");
				focusView = mEmailView;
				cancel = true;
			}

			if (cancel) {
				// There was an error; don't attempt login and focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				netatmoLogin();
			}

		}
	}

	/**
	 * Logs in with the email and password captured by attemptLogin. On success getStations
	 * continues with mHttpClient from setupInnerViewElements, so setup must have run first.
	 */
	private void netatmoLogin() {
		Log.i(TAG, "netatmoLogin: ");
		final SampleHttpClient httpClient = new SampleHttpClient(mContext);

		httpClient.login(mEmail, mPassword, new NetatmoResponseHandler(
				httpClient, 0, null) {
			@Override
			public void onStart() {
				Log.i("weather", "netatmoLogin:  onStart:");

				super.onStart();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mInProgress = true;
					}

				});

			}

			@Override
			public void onLoginResponse() {
				Log.i("weather", "netatmoLogin:  onLoginResponse:");
				getStations();

			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				if (e != null) {
					Log.i("weather", "netatmoLogin:  onFailure: " + e.toString());
				}
				if (errorResponse != null) {
					Log.i("weather", "netatmoLogin:  onFailure: "
							+ errorResponse.toString());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						mEmailView.setError("Bad Credentials");
						mEmailView.requestFocus();
					}
				});
			}

			@Override
			public void onFinish() {
				Log.i("weather", "netatmoLogin:  onFinish:");
				super.onFinish();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mInProgress = false;
					}

				});
			}
		});
	}

}
