/*
 * Radar card shell: the three-argument constructor stores the context and the latitude and
 * longitude as text with the new_radar_card layout. setupInnerViewElements adds nothing to the
 * inflated layout.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.david.ioweather.R;

import it.gmariotti.cardslib.library.internal.Card;

public class NewRadarCard extends Card {
	Context mContext;
	ImageView mapLocate;
	ImageView radarView;
	String lat;
	String lon;

	public NewRadarCard(Context context, String lat, String lon) {
		this(context, R.layout.new_radar_card);
		this.mContext = context;
		this.lat = lat;
		this.lon = lon;
	}

	public NewRadarCard(Context context, int innerLayout) {
		super(context, innerLayout);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}

}
