/*
 * Lists the daily forecast as one card per day, with a footer of settings, about, source-link and
 * locations controls. onCreate gets the shared preferences and keeps this fragment instance across
 * configuration changes. onCreateView inflates the list, adds an optional header and the footer,
 * and reads the "forecast" argument into ForecastIO. setUpCards then builds the cards from the
 * same ForecastIO object. setUpCards reads the daily data right after getForecast returns, so it
 * relies on that call having filled the data by then. The adapter chain is chosen from screen size
 * and the "cardanim" preference, and card backgrounds from the theme preferences.
 */
package com.david.ioweather.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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
import com.david.ioweather.cards.DailyWeatherCard;
import com.david.ioweather.utils.ParallaxListView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import dme.forecastiolib.FIODaily;
import dme.forecastiolib.ForecastIO;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DailyWeatherFragment extends Fragment {

    View view;
    View header;
    ParallaxListView cardListView;
    CardArrayAdapter cardArrayAdapter;
    SmoothProgressBar empty;

    /**
     * A single ForecastIO instance is shared by all cards. Each DailyWeatherCard gets this object
     * plus its own day index.
     */
    public ForecastIO forecastIO;

    String forecast;

    View footer;

    ImageView settingsBtn, aboutBtn, locationsBtn;
    TextView footerText;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Set to the host activity in onCreateView. The settings handler casts it to Activity, so it
     * must be an Activity.
     */
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();

        // A retained instance keeps the fields and skips onCreate after a configuration change.
        // onCreateView still runs again, which re-parses the forecast and rebuilds the cards.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.weather_list, container, false);

        mContext = getActivity();

        cardListView = (ParallaxListView) view.findViewById(R.id.card_grid_base);
        empty = (SmoothProgressBar) view.findViewById(R.id.empty_loader);
        footer = inflater.inflate(R.layout.listview_footer, null);
        header = inflater.inflate(R.layout.hourly_header, null);

        // The header view is added only on KitKat and newer, so on older versions the first card
        // sits at the top of the list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            cardListView.addHeaderView(header);
        }
        // The footer is added with null data and isSelectable false, so list clicks on it are not
        // treated as item selections.
        cardListView.addFooterView(footer, null, false);
        // The progress bar shows while the adapter holds no cards, for example when the forecast
        // has zero days.
        cardListView.setEmptyView(empty);

        aboutBtn = (ImageView) footer.findViewById(R.id.footer_about);
        settingsBtn = (ImageView) footer.findViewById(R.id.footer_settings);
        footerText = (TextView) footer.findViewById(R.id.footer_text);
        locationsBtn = (ImageView) footer.findViewById(R.id.footer_location);
        aboutBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        settingsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        locationsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));

        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result goes to the activity's onActivityResult under
                // MainActivity.RESULT_SETTINGS, not to this fragment, because
                // startActivityForResult is called on the activity.
                Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
                ((Activity) mContext).startActivityForResult(settingsIntent, MainActivity.RESULT_SETTINGS);
            }
        });

        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
            }
        });

        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forecast.io")));
            }
        });

        locationsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Slide out from the side!", Toast.LENGTH_LONG).show();
            }
        });

        forecast = getArguments().getString("forecast");
        forecastIO = new ForecastIO("YOUR_FORECASTIO_API_KEY"); //ForecastIO API key
        // The "forecast" argument must be present. getForecast receives it as a string, and
        // setUpCards reads whatever data this call leaves in forecastIO.
        forecastIO.getForecast(forecast);

        setUpCards();

        return view;
    }


    /**
     * Builds one card per forecast day, applies the dark background when the theme preferences ask
     * for it, then picks an adapter chain. Screens with a shortest edge over 720dp wrap it in
     * MimicryAdapter, and the "cardanim" preference turns the swing-in animation off.
     */
    private void setUpCards () {
        ArrayList<Card> cards = new ArrayList<Card>();
        FIODaily fioDaily = new FIODaily(forecastIO);
        // The loop runs fioDaily.days() times. Zero days leaves the list empty, so the empty view
        // stays visible.
        for (int i = 0; i < fioDaily.days(); i++){
            DailyWeatherCard dailyWeatherCard = new DailyWeatherCard(mContext, forecastIO, i, sharedPreferences);
            dailyWeatherCard.setType(2);
            cards.add(dailyWeatherCard);
        }

        // When "autotheme" is on, "darktheme" is ignored. The dark background then applies only
        // for hours 0–7 and 19–23. For example, 6 or 19 gives dark, while 8 or 12 keeps the
        // default.
        if (sharedPreferences.getBoolean("autotheme", false)){
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour <= 7 || hour >= 19){
                for (int i = 0; i < cards.size(); i++){
                    cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
                }
            }
        } else {
            if (sharedPreferences.getBoolean("darktheme", false)){
                for (int i = 0; i < cards.size(); i++) {
                    cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
                }
            }
        }

        // Finds the shortest screen edge in dp by dividing pixels by density. For example,
        // 1536x2048 at density 2.0 gives 768x1024dp, and 768 is over 720, so the MimicryAdapter
        // path runs. 1080x1920 at density 3.0 gives 360dp, so the plain path runs.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float logicalDensity = metrics.density;
        int px = metrics.widthPixels;
        int py = metrics.heightPixels;

        float dpWidth = px / logicalDensity;
        float dpHeight = py / logicalDensity;
        float shortestEdgeLength = Math.min(dpWidth, dpHeight);

        if (shortestEdgeLength > 720) {

            // "cardanim" defaults to false, which means animated. Setting it to true skips the
            // SwingBottomInAnimationAdapter in both branches.
            if (!sharedPreferences.getBoolean("cardanim", false)) {


                cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                cardArrayAdapter.setInnerViewTypeCount(cards.size());

                AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
                // The animation adapter needs the list it fills so it can animate items as they
                // enter that list.
                animCardArrayAdapter.setAbsListView(cardListView);

                // On large screens the animated card adapter is wrapped again, with a value of 2,
                // before being set on the list. The non-animated branch below builds the same
                // chain without the animation layer.
                MimicryAdapter mimicryAdapter = new MimicryAdapter(mContext, 2, animCardArrayAdapter);

                cardListView.setAdapter(mimicryAdapter);

            } else {

                cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                cardArrayAdapter.setInnerViewTypeCount(cards.size());

                MimicryAdapter mimicryAdapter = new MimicryAdapter(mContext, 2, cardArrayAdapter);

                cardListView.setAdapter(mimicryAdapter);
            }

        } else {

            if (!sharedPreferences.getBoolean("cardanim", false)) {

                cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                cardArrayAdapter.setInnerViewTypeCount(cards.size());

                AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
                animCardArrayAdapter.setAbsListView(cardListView);


                // On smaller screens the list uses the animation adapter directly, with no
                // MimicryAdapter wrapper.
                cardListView.setAdapter(animCardArrayAdapter);
            }  else {

                cardArrayAdapter = new CardArrayAdapter(mContext, cards);
                cardArrayAdapter.setInnerViewTypeCount(cards.size());

                cardListView.setAdapter(cardArrayAdapter);


            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
