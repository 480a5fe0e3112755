/*
 * Points the user toward settings: a tap anywhere on the card clears the "introcard" preference
 * flag and opens SettingsActivity for a result under MainActivity.RESULT_SETTINGS. mContext here
 * is the field inherited from Card, set by the three-argument constructor.
 */
package com.david.ioweather.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.david.ioweather.R;
import com.david.ioweather.SettingsActivity;
import com.david.ioweather.activity.MainActivity;

import it.gmariotti.cardslib.library.internal.Card;

public class IntroCard extends Card {

    ImageView settingIcon;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public IntroCard(Context context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        this(context, R.layout.intro_card);
        this.mContext = context;
        this.sharedPreferences = sharedPreferences;
        this.editor = editor;

    }

    public IntroCard(Context context, int innerLayout) {
        super(context, innerLayout);

    }
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        settingIcon = (ImageView) parent.findViewById(R.id.intro_settings);
        settingIcon.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                // False is written before settings opens, and commit writes synchronously, so the
                // flag is stored before the settings screen starts.
                editor.putBoolean("introcard", false);
                editor.commit();
                // The cast on the next line requires mContext to be an Activity; any other context
                // makes the click throw ClassCastException.
                Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
                ((Activity) mContext).startActivityForResult(settingsIntent, MainActivity.RESULT_SETTINGS);
            }
        });

    }
}
