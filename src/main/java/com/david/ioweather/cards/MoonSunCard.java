/*
 * Shows today's sunrise and sunset times and the moon phase, all taken from day 0 of a forecast
 * already loaded into a ForecastIO object. The three-argument constructor stores the context,
 * forecast and preferences. setupInnerViewElements then looks up the sun_moon_card views and
 * formats the two times in the forecast's own time zone. It maps the moon phase fraction to a
 * label and a drawable loaded with Picasso. The 12- or 24-hour choice is read from shared
 * preferences each time the views are set up.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.squareup.picasso.Picasso;

import dme.forecastiolib.FIODaily;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MoonSunCard extends Card {
	Context mContext;
	ForecastIO forecastIO;
	TextView sunsetText;
	TextView sunriseText;
	TextView moonPhaseText;
	ImageView moonPhaseImage;
	ImageView sunrise, sunset;
	SharedPreferences sharedPreferences;

	/**
	 * setupInnerViewElements dereferences mContext, forecastIO and sharedPreferences, so a card
	 * built only through the two-argument constructor has none of them set.
	 */
	public MoonSunCard(Context context, ForecastIO forecastIO,
			SharedPreferences sharedPreferences) {
		this(context, R.layout.sun_moon_card);
		this.mContext = context;
		this.forecastIO = forecastIO;
		this.sharedPreferences = sharedPreferences;

	}

	public MoonSunCard(Context context, int innerLayout) {
		super(context, innerLayout);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		DateFormat dfm;

		FIODaily fioDaily = new FIODaily(forecastIO);

		moonPhaseText = (TextView) parent.findViewById(R.id.moon_phase_text);
		moonPhaseImage = (ImageView) parent.findViewById(R.id.moon_phase_image);
		sunriseText = (TextView) parent.findViewById(R.id.sunrise_text);
		sunsetText = (TextView) parent.findViewById(R.id.sunset_text);
		sunrise = (ImageView) parent.findViewById(R.id.sunrise);
		sunset = (ImageView) parent.findViewById(R.id.sunset);

		sunrise.setColorFilter(mContext.getResources().getColor(
				R.color.gplus_color_2));
		sunset.setColorFilter(mContext.getResources().getColor(
				R.color.gplus_color_2));

		// The "twofour" preference defaults to false when absent, giving the 12-hour pattern with
		// an AM/PM marker, so 18:42 shows as "06:42 PM". When it is true, the 24-hour "HH:mm " is
		// used.
		if (sharedPreferences.getBoolean("twofour", false) == true) {
			dfm = new SimpleDateFormat("HH:mm ");

		} else {

			dfm = new SimpleDateFormat("hh:mm a");
		}

		// Formats in the forecast location's zone rather than the device's, so a location three
		// hours ahead shows its own local sunrise time.
		dfm.setTimeZone(TimeZone.getTimeZone(forecastIO.getTimezone()));
		SpannableString sunrise = new SpannableString(dfm.format(fioDaily.getDay(0)
				.sunriseTime()));
		SpannableString sunset = new SpannableString(dfm.format(fioDaily.getDay(0)
				.sunsetTime()));

		sunriseText.setText(sunrise);
		sunsetText.setText(sunset);
		// The phase is a fraction of the lunar cycle. Exactly 0, .25, .5 and .75 get the four
		// principal names, and values strictly between them get crescent or gibbous names. For
		// example, 0.6 fails all four equality tests and the first two ranges, then lands in
		// .5–.75, "Waning Gibbous". A null phase skips the whole block and leaves the moon text
		// and image as the layout had them.
		if (fioDaily.getDay(0).moonPhase() != null) {
			Log.d("weather",
					Double.toString(fioDaily.getDay(0).moonPhase()));
			if (fioDaily.getDay(0).moonPhase() == 0.0) {
				moonPhaseText.setText("New Moon");
				Picasso.with(mContext).load(R.drawable.new_moon).noFade()
						.into(moonPhaseImage);
			} else if (fioDaily.getDay(0).moonPhase() == 0.25) {
				moonPhaseText.setText("First Quarter");
				Picasso.with(mContext).load(R.drawable.first_quarter).noFade()
						.into(moonPhaseImage);
			} else if (fioDaily.getDay(0).moonPhase() == 0.5) {
				moonPhaseText.setText("Full Moon");
				Picasso.with(mContext).load(R.drawable.full_moon).noFade()
						.into(moonPhaseImage);
			} else if (fioDaily.getDay(0).moonPhase() == 0.75) {
				moonPhaseText.setText("Third Quarter");
				Picasso.with(mContext).load(R.drawable.third_quarter).noFade()
						.into(moonPhaseImage);
			} else if ((fioDaily.getDay(0).moonPhase() > 0 && fioDaily
					.getDay(0).moonPhase() < .25)) {
				moonPhaseText.setText("Waxing Crescent");
				Picasso.with(mContext).load(R.drawable.waxing_crescent).noFade()
						.into(moonPhaseImage);
			} else if ((fioDaily.getDay(0).moonPhase() > .25 && fioDaily
					.getDay(0).moonPhase() < .5)) {
				moonPhaseText.setText("Waxing Gibbous");
				Picasso.with(mContext).load(R.drawable.waxing_gibbous).noFade()
						.into(moonPhaseImage);
			} else if ((fioDaily.getDay(0).moonPhase() > .5 && fioDaily
					.getDay(0).moonPhase() < .75)) {
				moonPhaseText.setText("Waning Gibbous");
				Picasso.with(mContext).load(R.drawable.waning_gibbous).noFade()
						.into(moonPhaseImage);
			} else if ((fioDaily.getDay(0).moonPhase() > .75)) {
				moonPhaseText.setText("Waning Crescent");
				Picasso.with(mContext).load(R.drawable.waning_crescent)
						.noFade().into(moonPhaseImage);
			} else {
				moonPhaseText.setText("idunno");
				Picasso.with(mContext).load(R.drawable.googlenowweatherv3_na)
						.noFade().into(moonPhaseImage);
			}
		}

	}

}
