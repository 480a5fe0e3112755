/*
 * Shows one weather alert, chosen by index i from a ForecastIO response, as its description,
 * title, issue time and expiry time, and lets a tap fade the description in or out. Only the
 * three-argument constructor sets forecastIO, i and mContext, which setupInnerViewElements and the
 * tap handlers read. The same toggle is attached to the parent view, the inner view and the card
 * itself, so a tap anywhere on the card flips the description.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.david.ioweather.R;

import dme.forecastiolib.FIOAlerts;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

public class AlertCard extends Card {
    /**
     * Index of the alert in the response's alert list; it stays 0 when the layout-only constructor
     * is used.
     */
    int i = 0;
    ForecastIO forecastIO;
    TextView alertSummary, alertOrigin, alertIssued, alertExpires;
    Context mContext;

    public AlertCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public AlertCard(Context context, ForecastIO forecastIO, int i) {
        this(context, R.layout.weather_alert_card);
        this.forecastIO = forecastIO;
        this.i = i;
        this.mContext = context;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Alerts are read afresh from the stored response on every setup.
        FIOAlerts fioAlerts = new FIOAlerts(forecastIO);

        // Views are looked up under parent, which holds the inflated weather_alert_card layout.
        alertSummary = (TextView) parent.findViewById(R.id.weather_alert_summary);
        alertOrigin = (TextView) parent.findViewById(R.id.weather_alert_origin);
        alertIssued = (TextView) parent.findViewById(R.id.weather_alert_issued);
        alertExpires = (TextView) parent.findViewById(R.id.weather_alert_expires);

        alertSummary.setText(fioAlerts.getAlertDescription(i));
        alertOrigin.setText(fioAlerts.getAlertTitle(i));
        // Times are shown exactly as FIOAlerts returns them, with only a label in front.
        alertIssued.setText("Issued: " + fioAlerts.getAlertTime(i));
        alertExpires.setText("Expires: " + fioAlerts.getAlertExpireTime(i));

        // Toggle rule: GONE becomes VISIBLE with a fade-in, and VISIBLE becomes GONE with a
        // fade-out. INVISIBLE matches neither branch, so the description is left as it is.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animations are loaded afresh on each tap and attached with setAnimation before
                // the visibility change.
                Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_in);
                Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_out);

                if (alertSummary.getVisibility() == View.GONE) {
                    alertSummary.setAnimation(fadeIn);
                    alertSummary.setVisibility(View.VISIBLE);
                } else if (alertSummary.getVisibility() == View.VISIBLE) {
                    alertSummary.setAnimation(fadeOut);
                    alertSummary.setVisibility(View.GONE);
                }
            }
        });

        // The same toggle on the inner view, so taps that land on it also reach the description.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_in);
                Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_out);

                if (alertSummary.getVisibility() == View.GONE) {
                    alertSummary.setAnimation(fadeIn);
                    alertSummary.setVisibility(View.VISIBLE);
                } else if (alertSummary.getVisibility() == View.VISIBLE) {
                    alertSummary.setAnimation(fadeOut);
                    alertSummary.setVisibility(View.GONE);
                }
            }
        });

        // The same toggle once more, registered as the card's own click listener through the card
        // library.
        setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_in);
                Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_out);

                if (alertSummary.getVisibility() == View.GONE) {
                    alertSummary.setAnimation(fadeIn);
                    alertSummary.setVisibility(View.VISIBLE);
                } else if (alertSummary.getVisibility() == View.VISIBLE) {
                    alertSummary.setAnimation(fadeOut);
                    alertSummary.setVisibility(View.GONE);
                }
            }
        });
    }
}
