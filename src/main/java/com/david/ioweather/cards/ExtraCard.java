/*
 * Inflates the extra_card layout and wires two buttons: one opens the about screen, the other
 * opens settings through startActivityForResult, so the host activity gets the result under
 * MainActivity.RESULT_SETTINGS. Both click handlers rely on mContext, which only the one-argument
 * constructor assigns.
 */
package com.david.ioweather.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.david.ioweather.R;
import com.david.ioweather.SettingsActivity;
import com.david.ioweather.activity.AboutActivity;
import com.david.ioweather.activity.MainActivity;

import it.gmariotti.cardslib.library.internal.Card;

public class ExtraCard extends Card {

    Button aboutBtn;
    Button settingsBtn;
    /**
     * Assigned by the one-argument constructor after it delegates, and read by both click
     * handlers.
     */
    Context mContext;
    public ExtraCard(Context context) {
        this(context, R.layout.extra_card);
        this.mContext = context;

    }

    public ExtraCard(Context context, int innerLayout) {
        super(context, innerLayout);

    }
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        // Views are looked up on parent, the card's inner container, each time the card binds its
        // inner views.
        aboutBtn = (Button) parent.findViewById(R.id.about_btn);
        settingsBtn = (Button) parent.findViewById(R.id.settings_btn);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
            }
        });
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast on the next line requires mContext to be an Activity; any other context
                // throws ClassCastException when the button is clicked.
                Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
                ((Activity) mContext).startActivityForResult(settingsIntent, MainActivity.RESULT_SETTINGS);
            }
        });

    }
}
