/*
 * Shows the OpenWeatherMap hourly forecast as a list of cards for the coordinates passed in the
 * fragment arguments. onCreate fetches the default shared preferences. onCreateView builds the
 * list, the header and the footer with its buttons, reads lat and lon, and calls setUpCards.
 * setUpCards sends one asynchronous request through Ion, whose callback parses the JSON with Gson
 * into an Hourly model. The callback then makes one OWMHourlyCard per entry, colours the cards by
 * theme and chooses an adapter from the screen width and the animation preference. On any failure,
 * the callback hides the loader and shows a toast.
 */
package com.david.ioweather.fragment.owm;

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
import com.david.ioweather.cards.owm.OWMHourlyCard;
import com.david.ioweather.models.owm.hourly.Hourly;
import com.david.ioweather.utils.ParallaxListView;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Views, coordinates and preferences live in fields because the listeners and the network callback
 * run after onCreateView has returned.
 */
public class OWMHourly extends Fragment {
    View view;
    Context mContext;
    SmoothProgressBar empty;
    ParallaxListView cardListView;
    CardArrayAdapter cardArrayAdapter;
    View footer;
    View header;
    ImageView locationsBtn;
    ImageView settingsBtn;
    ImageView aboutBtn;
    TextView footerText;
    /**
     * Coordinates are read as strings from the arguments and inserted verbatim into the query; a
     * missing key gives null, which appears as "null" in the URL.
     */
    String lat;
    String lon;
    /**
     * Obtained in onCreate before any view exists, then read in setUpCards and again in the
     * callback for units, theme and animation.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //This is needed to load preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
    }
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //This is where we inflate the layout (giving it a look)
        view = inflater.inflate(R.layout.weather_list, container, false);
        // mContext is the hosting Activity; the settings click casts it back to Activity.
        mContext = getActivity();
        cardListView = (ParallaxListView) view.findViewById(R.id.card_grid_base);
        empty = (SmoothProgressBar) view.findViewById(R.id.empty_loader);
        //Footer bar with the about, settings and location buttons
        footer = inflater.inflate(R.layout.listview_footer, null);
        // The same header layout is inflated on every API level but attached to the list only from
        // KitKat on.
        header = inflater.inflate(R.layout.hourly_header, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //The header is only added on API 19 and up
            cardListView.addHeaderView(header);
        }
        // Adding the footer as unselectable keeps the row itself from reacting to list taps, while
        // the buttons inside it handle their own clicks.
        cardListView.addFooterView(footer, null, false);
        // The progress bar stays visible until an adapter with cards is set. A failed request or
        // parse hides it and says so.
        cardListView.setEmptyView(empty);

        aboutBtn = (ImageView) footer.findViewById(R.id.footer_about);
        settingsBtn = (ImageView) footer.findViewById(R.id.footer_settings);
        footerText = (TextView) footer.findViewById(R.id.footer_text);
        locationsBtn = (ImageView) footer.findViewById(R.id.footer_location);
        // The same colour resource tints the three icons; the location icon gets no listener in
        // this fragment.
        aboutBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        settingsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        locationsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched through the Activity rather than the fragment, so the result tagged
                // MainActivity.RESULT_SETTINGS goes to the Activity's result handling.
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
        footerText.setText("Powered by OpenWeatherMap");
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the provider's home page in any app that handles a web ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://openweathermap.org/")));
            }
        });
        // Requires an argument bundle; when the fragment has none, getArguments() is null and
        // reading lat throws.
        lat = getArguments().getString("lat");
        lon = getArguments().getString("lon");
        // The request runs asynchronously, so this returns the view with the loader visible before
        // any card exists.
        setUpCards();
        return view;
    }
    private void setUpCards() {
        final ArrayList<Card> cards = new ArrayList<>();
        // "m" chooses metric; "i", another value or an unset preference chooses imperial. For
        // example, lat 40.7, lon -74.0 and an unset value produce
        // forecast?lat=40.7&lon=-74.0&units=imperial.
        String units = sharedPreferences.getString("units", null);
        // Starts as null, but each of the three branches below assigns it before use.
        String url = null;
        if (units != null && units.contentEquals("i"))
            url = "http://api.openweathermap.org/data/2.5/forecast?lat=" + lat + "&lon=" + lon + "&units=imperial";
        else if (units != null && units.contentEquals("m"))
            url = "http://api.openweathermap.org/data/2.5/forecast?lat=" + lat + "&lon=" + lon + "&units=metric";
        else
            url = "http://api.openweathermap.org/data/2.5/forecast?lat=" + lat + "&lon=" + lon + "&units=imperial";
        // Ion fetches the body as text and calls onCompleted on the UI thread with either the
        // string or the error.
        Ion.with(getActivity())
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A network failure adds no cards: the loader gives way to a message.
                        if (e != null) {
                            Log.e("weather", e.toString());
                            empty.setVisibility(View.GONE);
                            Toast.makeText(mContext, "Error loading weather data", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // The empty Hourly is overwritten by the parsed one; an empty body
                                // parses to null, so getList then throws and the catch below
                                // handles it.
                                Hourly model = new Hourly();
                                Gson gSon = new Gson();
                                model = gSon.fromJson(result, Hourly.class);
                                // With no cnt in the query, the number of cards equals the number
                                // of entries the forecast endpoint returns, each card receiving
                                // the model and its index.
                                for (int i = 0; i < model.getList().size(); i++) {
                                    OWMHourlyCard owmHourlyCard = new OWMHourlyCard(mContext, model, i, sharedPreferences);
                                    cards.add(owmHourlyCard);
                                }
                                // With autotheme on, darktheme is ignored and the dark background
                                // is used only for hours 0 to 7 and 19 to 23; at 14:00, for
                                // instance, the cards keep their default background.
                                if (sharedPreferences.getBoolean("autotheme", false)) {
                                    Calendar calendar = Calendar.getInstance();
                                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                    if (hour <= 7 || hour >= 19)
                                        for (int i=0; i < cards.size(); i++)
                                            cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
                                } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                    for (int i = 0; i < cards.size(); i++)
                                        cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
                                }
                                // The width and height in pixels are divided by the density to get
                                // dp; for example, 1200x1920 px at 1.5 gives 800x1280 dp, a
                                // smallest side of 800 and so the wide branch.
                                DisplayMetrics dm = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                float logicalDensity = dm.density;
                                int px = (dm.widthPixels);
                                int py = (dm.heightPixels);
                                float dpWidth = px / logicalDensity;
                                float dpHeight = py / logicalDensity;
                                float smallestWidth = Math.min(dpWidth, dpHeight);
                                // A smallest side above 720 dp wraps the card adapter in a
                                // MimicryAdapter built with the value 2; narrower screens use the
                                // card adapter or its animated wrapper directly.
                                if (smallestWidth > 720) {
                                    // A false or missing cardanim enables the swing-in wrapper,
                                    // which is given the list through setAbsListView; true skips
                                    // the animation.
                                    if (!sharedPreferences.getBoolean("cardanim", false)) {
                                        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                                        // The inner view type count is set to the card count in
                                        // every branch before the adapter reaches the list.
                                        cardArrayAdapter.setInnerViewTypeCount(cards.size());
                                        AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
                                        animCardArrayAdapter.setAbsListView(cardListView);
                                        MimicryAdapter adapter = new MimicryAdapter(mContext, 2, animCardArrayAdapter);
                                        cardListView.setAdapter(adapter);
                                    } else {
                                        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                                        cardArrayAdapter.setInnerViewTypeCount(cards.size());
                                        MimicryAdapter adapter = new MimicryAdapter(mContext, 2, cardArrayAdapter);
                                        cardListView.setAdapter(adapter);
                                    }
                                } else {
                                    if (!sharedPreferences.getBoolean("cardanim", false)) {
                                        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                                        cardArrayAdapter.setInnerViewTypeCount(cards.size());
                                        AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
                                        animCardArrayAdapter.setAbsListView(cardListView);
                                        cardListView.setAdapter(animCardArrayAdapter);
                                    } else {
                                        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                                        cardArrayAdapter.setInnerViewTypeCount(cards.size());
                                        cardListView.setAdapter(cardArrayAdapter);
                                    }
                                }
                            } catch (Exception ex) {
                                // Malformed JSON or a missing list ends up here, as a failed
                                // request does.
                                Log.e("weather", ex.toString());
                                empty.setVisibility(View.GONE);
                                Toast.makeText(mContext, "Error loading weather data", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }
    /**
     * Only calls the superclass; an unfinished request is left running and may still call back.
     */
    public void onDestroy() {

        super.onDestroy();
    }
    /**
     * Only calls the superclass; stopping keeps all fields as they are.
     */
    public void onStop() {

        super.onStop();
    }
}
