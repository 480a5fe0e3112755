/*
 * Fragment that builds the start page from a forecast string in its arguments. It loads that
 * string into a ForecastIO object, builds the cards in a fixed order, and shows them through
 * optional swing-in animation and, on wide screens, a two-column MimicryAdapter. After the list is
 * set, an asynchronous Ion request fetches the current storms and inserts one TropicsCard per
 * storm at a fixed slot, then notifies the adapter. Footer buttons open settings (for a result the
 * activity handles), the about screen and the forecast provider's site.
 */
package com.david.ioweather.fragment.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.david.ioweather.R;
import com.david.ioweather.SettingsActivity;
import com.david.ioweather.activity.AboutActivity;
import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.adapter.MimicryAdapter;
import com.david.ioweather.cards.AlertCard;
import com.david.ioweather.cards.AroundYouCard;
import com.david.ioweather.cards.AudioStreamCard;
import com.david.ioweather.cards.ComapreCard;
import com.david.ioweather.cards.DailyTempCard;
import com.david.ioweather.cards.ExtraCard;
import com.david.ioweather.cards.FallCard;
import com.david.ioweather.cards.FireCard;
import com.david.ioweather.cards.HourlyTempCard;
import com.david.ioweather.cards.MoonSunCard;
import com.david.ioweather.cards.NowCard;
import com.david.ioweather.cards.RadarCard;
import com.david.ioweather.cards.SolarCard;
import com.david.ioweather.cards.StationsCard;
import com.david.ioweather.cards.SummaryCard;
import com.david.ioweather.cards.TrafficCard;
import com.david.ioweather.cards.TropicsCard;
import com.david.ioweather.models.tropics.TropicsData;
import com.david.ioweather.utils.ParallaxListView;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import dme.forecastiolib.FIOAlerts;
import dme.forecastiolib.FIOCurrently;
import dme.forecastiolib.ForecastIO;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The start page: the forecast's cards (alerts, now, summary, radar, sun and moon, around you,
 * temperatures, sources, traffic, storms, fire, foliage, solar, compare, audio, extras). Theme and
 * animation are chosen from shared preferences as on the hourly page.
 */
public class RadarMainFragment extends Fragment {

    Context mContext;
    CardArrayAdapter cardArrayAdapter;
    ParallaxListView cardListView;
    SmoothProgressBar empty;
    public ForecastIO forecastIO;
    View header;
    View footer;
    View view;
    /**
     * forecast is the raw forecast text given to ForecastIO; lat and lon are passed through to the
     * cards that need coordinates.
     */
    String forecast, lat, lon;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ImageView settingsBtn, aboutBtn, locationsBtn;
    TextView footerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        // The instance and its fields survive configuration changes. onCreate is not run again
        // then, but onCreateView is, and it rebuilds the forecast and the cards.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.weather_list, container, false);
        // Taken in onCreateView rather than onCreate, so a retained fragment picks up the new
        // activity after a rotation.
        mContext = getActivity();
        cardListView = (ParallaxListView) view.findViewById(R.id.card_grid_base);
        empty = (SmoothProgressBar) view.findViewById(R.id.empty_loader);
        footer = inflater.inflate(R.layout.listview_footer, null);
        header = inflater.inflate(R.layout.hourly_header, null);
        // The header is added only from API 19 (KitKat) up; on older versions the list starts
        // directly with the first card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            cardListView.addHeaderView(header);
        }
        // Passing false makes the footer row non-selectable as a list item; only its own buttons
        // react to taps.
        cardListView.addFooterView(footer, null, false);
        // The progress bar stands in for the list while the adapter reports no items.
        cardListView.setEmptyView(empty);
        aboutBtn = (ImageView) footer.findViewById(R.id.footer_about);
        settingsBtn = (ImageView) footer.findViewById(R.id.footer_settings);
        footerText = (TextView) footer.findViewById(R.id.footer_text);
        locationsBtn = (ImageView) footer.findViewById(R.id.footer_location);
        // All three footer icons get the same text-colour tint.
        aboutBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        settingsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        locationsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is launched through the hosting activity, so the result arrives in
                // the activity's onActivityResult under RESULT_SETTINGS, where a RESULT_OK from
                // SettingsActivity leads to a relaunch.
                Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
                ((Activity) mContext).startActivityForResult(settingsIntent, MainActivity.RESULT_SETTINGS);
            }
        });
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
            }
        });
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forecast provider's site in whatever app handles ACTION_VIEW for that
                // URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forecast.io")));
            }
        });
        locationsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only shows a hint; the location list itself is reached from the side
                // drawer.
                Toast.makeText(mContext, "Slide out from the side!", Toast.LENGTH_LONG).show();
            }
        });
        forecast = getArguments().getString("forecast");
        lat = getArguments().getString("lat");
        lon = getArguments().getString("lon");
        // A new ForecastIO object is made on every view creation and must be loaded before
        // setUpCards, which reads alerts and the current summary from it.
        forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
        forecastIO.getForecast(forecast);
        setUpCards();
        return view;
    }

    private void setUpCards() {
        final ArrayList<Card> cards = new ArrayList<Card>();
        // One AlertCard is added per alert index, from 0 to NumberOfAlerts - 1; with no alerts,
        // the list starts at NowCard.
        FIOAlerts fioAlerts = new FIOAlerts(forecastIO);
        for (int i = 0; i < fioAlerts.NumberOfAlerts(); i++) {
            cards.add(new AlertCard(mContext, forecastIO, i));
        }
        // Double quotes are stripped from the current summary before NowCard shows it.
        String now = new FIOCurrently(forecastIO).get().summary().replace("\"", "");
        cards.add(new NowCard(mContext, lat, lon, now));
        cards.add(new SummaryCard(mContext, forecastIO, forecast, lat, lon, sharedPreferences));
        cards.add(new RadarCard(mContext, lat, lon));
        cards.add(new MoonSunCard(mContext, forecastIO, sharedPreferences));
        cards.add(new AroundYouCard(mContext, forecastIO, sharedPreferences));
        cards.add(new HourlyTempCard(mContext, forecastIO));
        cards.add(new DailyTempCard(mContext, forecastIO));
        cards.add(new StationsCard(mContext, forecastIO));
        cards.add(new TrafficCard(mContext, lat, lon));
        // The storm cards go here when the storm list arrives.
        final int tropicsIndex = cards.size();
        // With two alerts, tropicsIndex is 11 (2 alerts + 9 cards). Two storms would later go to
        // 11 and 12, moving FireCard from 11 to 13.
        cards.add(new FireCard(mContext));
        cards.add(new FallCard(mContext));
        cards.add(new SolarCard(mContext));
        cards.add(new ComapreCard(mContext, forecastIO, getActivity(), lat, lon));
        cards.add(new AudioStreamCard(mContext));
        cards.add(new ExtraCard(mContext));
        // Applies only to the cards built here; storm cards added later check darkCards again in
        // the callback.
        if (darkCards()) {
            for (int i = 0; i < cards.size(); i++) {
                cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
            }
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = metrics.density;
        float dpWidth = metrics.widthPixels / logicalDensity;
        float dpHeight = metrics.heightPixels / logicalDensity;
        // This is the smaller screen side in dp, so the layout choice below does not change with
        // orientation. A 1280×800 dp tablet gives 800, which is over 720, so two columns; a
        // 411×731 dp phone gives 411, so one column.
        float cardWidth = Math.min(dpWidth, dpHeight);
        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
        // The inner view type count is set from the number of cards present now, before any storm
        // cards arrive.
        cardArrayAdapter.setInnerViewTypeCount(cards.size());
        // "cardanim" set to true turns the swing-in animation off.
        if (cardWidth > 720) {
            if (!sharedPreferences.getBoolean("cardanim", false)) {
                // The animation adapter wraps the card adapter and is bound to the list view to
                // drive its animations. MimicryAdapter then groups the animated views two per row
                // and passes data changes on through its observer.
                AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
                animCardArrayAdapter.setAbsListView(cardListView);
                cardListView.setAdapter(new MimicryAdapter(mContext, 2, animCardArrayAdapter));
            } else {
                cardListView.setAdapter(new MimicryAdapter(mContext, 2, cardArrayAdapter));
            }
        } else {
            if (!sharedPreferences.getBoolean("cardanim", false)) {
                // Narrow screens use the same wrapping without MimicryAdapter, giving one card per
                // row.
                AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
                animCardArrayAdapter.setAbsListView(cardListView);
                cardListView.setAdapter(animCardArrayAdapter);
            } else {
                cardListView.setAdapter(cardArrayAdapter);
            }
        }

        // One card per current storm, from the same Weather Underground API as the radar image.
        Ion.with(mContext)
                .load("http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/currenthurricane/view.json")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // On a network error, no storm cards are added and the list stays as it
                        // was built.
                        if (e != null) {
                            Log.e("weather", e.toString());
                            return;
                        }
                        try {
                            // A null storm list or unparsable JSON throws, and the catch below
                            // logs it, leaving the list unchanged.
                            TropicsData tropicsData = new Gson().fromJson(result, TropicsData.class);
                            for (int i = 0; i < tropicsData.getCurrenthurricane().size(); i++) {
                                // Each TropicsCard receives the whole raw response together with
                                // its own storm index.
                                TropicsCard tropicsCard = new TropicsCard(mContext, result, i);
                                if (darkCards()) {
                                    tropicsCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
                                }
                                // Inserting at tropicsIndex + i with rising i keeps the storms in
                                // response order, just before FireCard.
                                cards.add(tropicsIndex + i, tropicsCard);
                            }
                            // The cards list the adapter was built with now holds the storms; this
                            // notify redraws the list, and with MimicryAdapter the change is
                            // passed on through its observer.
                            cardArrayAdapter.notifyDataSetChanged();
                        } catch (Exception e1) {
                            Log.e("weather", e1.toString());
                        }
                    }
                });
    }

    /**
     * Autotheme takes precedence over darktheme: with it, card_bg applies from 19:00 to 07:59.
     */
    private boolean darkCards() {
        if (sharedPreferences.getBoolean("autotheme", false)) {
            // The hour is read at each call, so cards built at 07:59 (hour 7) get the dark
            // background, while a storm card arriving at 08:00 (hour 8) does not.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return hour <= 7 || hour >= 19;
        }
        // Without autotheme, darktheme alone decides; both preferences default to false, which
        // leaves the default card background.
        return sharedPreferences.getBoolean("darktheme", false);
    }
}
