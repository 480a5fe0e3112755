/*
 * Shows one earthquake: its time of day in GMT, summary, magnitude and tsunami text, plus a
 * satellite map of its coordinates loaded with Picasso from the static maps API. All values arrive
 * as strings through the eight-argument constructor and are shown as given, except the parsed
 * time. A tap on the card opens the external link with ACTION_VIEW.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class QuakeCard extends Card {
    ImageView quakeImg;
    TextView quakeSummary, quakeTime, quakeMag, quakeNami;
    String summary, time, mag, lat, lon, tsunami;
    String external;
    ImageView mapLocate;
    
	public QuakeCard(Context context, String time, String summary, String mag, String lat, String lon, String external, String tsunami) {
		this(context, R.layout.quake_card);
		this.mContext = context;
		this.time = time;
		this.summary = summary;
		this.mag = mag;
		this.lat = lat;
		this.lon = lon;
		this.external = external;
		this.tsunami = tsunami;

	}

	public QuakeCard(Context context, int innerLayout) {
		super(context, innerLayout);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {

		quakeTime = (TextView) parent.findViewById(R.id.quake_time);
		quakeSummary = (TextView) parent.findViewById(R.id.quake_summary);
		quakeMag = (TextView) parent.findViewById(R.id.quake_mag);
		quakeImg = (ImageView) parent.findViewById(R.id.quake_image);
		quakeNami = (TextView) parent.findViewById(R.id.quake_nami);
		mapLocate = (ImageView) parent.findViewById(R.id.map_locate);
		mapLocate.setColorFilter(mContext.getResources().getColor(
				R.color.google_now_text_color));
		
		// time must be whole epoch milliseconds, as USGS sends it; any other text throws NumberFormatException.
		long unixMillis = Long.parseLong(time);
		// java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it; the pattern keeps
		// only hour, minute and AM/PM and drops the day.
		Date date = new Date(unixMillis);

		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a"); // the
																// format
																// of your
																// date
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The time is shown in GMT, not the device zone. hh gives hours 1–12 next to the AM/PM
		// marker, so 16:05 prints as "04:05 PM".
		String formattedDate = sdf.format(date);

		quakeTime.setText(formattedDate);
		quakeSummary.setText(summary);
		quakeMag.setText(mag + " mag");
		quakeNami.setText("tsunami threat: " + tsunami);

		// lat and lon go into the marker parameter as given; with no center parameter the static
		// map centers on that marker, at zoom 18 in a 750x500 satellite image.
		String getMapURL = "http://maps.googleapis.com/maps/api/staticmap?zoom=18&size=750x500&maptype=satellite"
				+ "&markers=size:mid|color:red|"
				+ lat + "," + lon + "&sensor=false";

		Picasso.with(mContext).load(getMapURL).into(quakeImg);
		setOnClickListener(new OnCardClickListener() {
			@Override
			public void onClick(Card card, View view) {

				// external must parse to a URI some installed app can view, or startActivity
				// throws ActivityNotFoundException.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(external));
				mContext.startActivity(i);
			}
		});
		
	}

}
