/*
 * Embeds an audio player in a WebView by loading fixed HTML that a script turns into a Flash-based
 * radio player.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.david.ioweather.R;

import it.gmariotti.cardslib.library.internal.Card;

public class AudioStreamCard extends Card {
    Context mContext;
    WebView audioView;

    /**
     * Delegates to the layout constructor with audio_card, then stores the context.
     */
    public AudioStreamCard(Context context) {
        this(context, R.layout.audio_card);
        this.mContext = context;
    }

    public AudioStreamCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // audio_view in audio_card must be a WebView, or this cast throws ClassCastException.
        audioView = (WebView) parent.findViewById(R.id.audio_view);

        // The div holds fallback text that stays visible unless the script writes the player into
        // it.
        String audioHtml = "<div id='flashcontent'>You need to upgrade your Flash Player</div>" +
                "<script type='text/javascript' src='https://icons.wunderground.com/scripts/swfobject.js'></script>" +
                "<script type='text/javascript'>" +
                "var so = new SWFObject('/radio/radio-player.swf', 'radio-player', '210', '100', '8', '#FFFFFF', true); " +
                "so.setAttribute('xiRedirectUrl', '/wxradio/index.html'); " +
                "so.addParam('allowScriptAccess','always'); " +
                "so.addParam('movie','/radio/radio-player.swf'); " +
                "so.addParam('quality','high'); " +
                "so.addParam('bgcolor','#ffffff'); " +
                "so.addVariable('XMLMode', 'HTTP'); " +
                "so.addVariable('strStreamURL', '/wxradio/requestxml.html%3Faction%3Dgetsinglefromallstations%26stationid%3Dmike2400%7C846%7C3510'); " +
                "so.write('flashcontent');</script>";

        // The player's relative paths resolve against the radio's site, and its script needs
        // JavaScript. The markup is reloaded on every setup.
        audioView.getSettings().setJavaScriptEnabled(true);
        audioView.loadDataWithBaseURL("https://www.wunderground.com/", audioHtml, "text/html", "utf-8", null);
    }
}
