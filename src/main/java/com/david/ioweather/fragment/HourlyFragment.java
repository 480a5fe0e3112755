/*
 * Shows an hour-by-hour forecast as a scrolling list of cards. onCreateView reads the "forecast"
 * argument, requests that forecast through ForecastIO, and then calls setUpCards. setUpCards
 * builds one HourlyCard for each hour and styles the cards from the shared preferences. It then
 * chooses the list adapter from screen size and the animation preference. A footer holds links to
 * settings, about and the data source.
 */
package com.david.ioweather.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.SettingsActivity;
import com.david.ioweather.activity.AboutActivity;
import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.adapter.MimicryAdapter;
import com.david.ioweather.cards.HourlyCard;
import com.david.ioweather.utils.ParallaxListView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import dme.forecastiolib.FIOHourly;
import dme.forecastiolib.ForecastIO;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class HourlyFragment extends Fragment {

  Context mContext;
  CardArrayAdapter cardArrayAdapter;
  ParallaxListView cardListView;
  SmoothProgressBar empty;
  public ForecastIO forecastIO;
  FIOHourly fioHourly;
  View header;
  View footer;
  View view;
  ImageView aboutBtn;
  String forecast;
  SharedPreferences sharedPreferences;
  SharedPreferences.Editor editor;
  ImageView settingsBtn;
  TextView footerText;
  ImageView locationsBtn;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    editor = sharedPreferences.edit();
    // Keeps this instance, with its ForecastIO data, across configuration changes instead of
    // recreating it.
    setRetainInstance(true);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.weather_list, container, false);
    mContext = getActivity();
    cardListView = (ParallaxListView) view.findViewById(R.id.card_grid_base);
    empty = (SmoothProgressBar) view.findViewById(R.id.empty_loader);
    footer = inflater.inflate(R.layout.listview_footer, null);
    header = inflater.inflate(R.layout.hourly_header, null);
    // The header is added only on KitKat and later; older versions get no header row.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
      cardListView.addHeaderView(header);
    }
    // The false flag makes the footer non-selectable, so it acts only as a container for its own
    // buttons.
    cardListView.addFooterView(footer, null, false);
    // The progress bar is shown only while the list has no items, acting as a loading indicator.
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
      public void onClick(View v) {
        final Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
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
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forecast.io")));
      }
    });
    forecast = getArguments().getString("forecast");
    forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
    // setUpCards reads the result straight from forecastIO, so this request must have filled it
    // before the next line runs.
    forecastIO.getForecast(forecast);
    setUpCards();
    return view;
  }

  private void setUpCards() {
    ArrayList<Card> cards = new ArrayList<Card>();
    fioHourly = new FIOHourly(forecastIO);
    // One card per hour index; each card gets the shared forecastIO plus its index and reads its
    // own hour's values.
    for (int i = 0; i < fioHourly.hours() ; i++) {
      HourlyCard hourlyCard = new HourlyCard(mContext, forecastIO, i, sharedPreferences);
      hourlyCard.setType(2);
      cards.add(hourlyCard);
    }
    // autotheme overrides darktheme: if autotheme is on, darktheme is ignored entirely.
    if(sharedPreferences.getBoolean("autotheme", false)) {
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      // Daytime is hours 8 through 18, which keep the default background. For example, at 07:30
      // the hour is 7, so the cards get card_bg; at 19:00 they also get card_bg.
      if (hour > 7 && hour < 19) {
      } else {
        for (int i = 0; i < cards.size(); i++) {
          cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
        }
      }
    }else if(sharedPreferences.getBoolean("darktheme", false)){
      for (int i = 0; i < cards.size(); i++) {
        cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.card_bg));
      }
    }
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    float logicalDensity = metrics.density;
    int pixelWidth = metrics.widthPixels;
    int pixelHeight = metrics.heightPixels;
    float dpHeight = pixelHeight / logicalDensity;
    float dpWidth = pixelWidth / logicalDensity;
    // Uses the shorter side in density-independent pixels, so rotation does not change the choice.
    // A 1080x1920 screen at density 3 gives 360x640 dp, so the value is 360 and the single-adapter
    // branch runs.
    float cardWidth = Math.min(dpWidth, dpHeight);
    if(cardWidth > 720) {
      // The preference is inverted: the swing-in animation is applied when "cardanim" is false and
      // skipped when it is true.
      if(!sharedPreferences.getBoolean("cardanim", false)){
        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
        // Gives the adapter one view type per card, so each card's row can have its own inner
        // layout.
        cardArrayAdapter.setInnerViewTypeCount(cards.size());
        AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
        // The animation adapter needs the list view to drive its item animations.
        animCardArrayAdapter.setAbsListView(cardListView);
        // On screens wider than 720 dp, the card adapter is wrapped in MimicryAdapter with 2.
        MimicryAdapter adapter = new MimicryAdapter(mContext, 2, animCardArrayAdapter);
        cardListView.setAdapter(adapter);
      }else {
        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
        cardArrayAdapter.setInnerViewTypeCount(cards.size());
        MimicryAdapter adapter = new MimicryAdapter(mContext, 2, cardArrayAdapter);
        cardListView.setAdapter(adapter);
      }
    }else {
      if(!sharedPreferences.getBoolean("cardanim", false)){
        cardArrayAdapter = new CardArrayAdapter(mContext, cards);
        cardArrayAdapter.setInnerViewTypeCount(cards.size());
        AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardArrayAdapter);
        animCardArrayAdapter.setAbsListView(cardListView);
        cardListView.setAdapter(animCardArrayAdapter);
      }else {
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
