/*
 * Card with no data of its own: after its mws_mp3_card layout is set up, a tap on the card starts
 * NwsMp3Activity from the context given to the one-argument constructor.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.david.ioweather.R;
import com.david.ioweather.activity.NwsMp3Activity;

import it.gmariotti.cardslib.library.internal.Card;

public class NWSMp3Card extends Card {
	Context mContext;

	public NWSMp3Card(Context context) {
		this(context, R.layout.mws_mp3_card);
		this.mContext = context;
	}

	public NWSMp3Card(Context context, int innerLayout) {
		super(context, innerLayout);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		
		
		setOnClickListener(new OnCardClickListener() {
			@Override
			public void onClick(Card card, View view) {
				// Relies on mContext, which only the one-argument constructor assigns.
				mContext.startActivity(new Intent(mContext,
						NwsMp3Activity.class));
			}
		});
	}

}
