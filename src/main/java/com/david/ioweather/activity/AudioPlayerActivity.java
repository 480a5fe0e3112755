/*
 * Screen that streams the URL in the "mp3" extra through a MediaPlayer and shows an
 * AudioWeatherFragment, passing the "name" extra as its "loc" argument. Preparation is
 * asynchronous and playback begins in the prepared callback. The player is released in onDestroy.
 */
package com.david.ioweather.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.david.ioweather.R;
import com.david.ioweather.fragment.AudioWeatherFragment;

import java.io.IOException;

/**
 * Plays the "mp3" feed and shows the current weather for its "name".
 */
public class AudioPlayerActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);

        String name = getIntent().getStringExtra("name");
        String mp3 = getIntent().getStringExtra("mp3");
        Log.d("weather", "playing " + mp3);

        // A new player is created on every onCreate, including recreation, so the stream starts
        // over after a rotation.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(mp3);
            // prepareAsync returns before the player is ready, so start() is left to onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("weather", e.toString());
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one with its arguments.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("loc", name);
            AudioWeatherFragment audioWeatherFragment = new AudioWeatherFragment();
            audioWeatherFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.audio_container, audioWeatherFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
