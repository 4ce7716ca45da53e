/*
 * Shows the current track on the shared plain layout, with one button driving the shared
 * MediaPlayerHelper player. The observer is registered only between onStart and onStop, so the
 * button follows player state changes only while the screen is started. A new intent replaces the
 * shown song and artist without recreating the screen.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;

/**
 * The playing track (extras "song" and "artist") with a play/pause button. Opened again from the
 * player notification, it shows the track that notification carries.
 */
public class MusicDetailActivity extends BaseActivity {

	private MediaPlayerHelper player = MediaPlayerHelper.getInstance();
	private Button playButton;

	private MediaPlayerObserverAdapter observer = new MediaPlayerObserverAdapter() {
		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			// Observer callbacks may arrive on another thread, and views must be updated on the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updatePlayButton();
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		playButton = (Button) findViewById(R.id.plain_button);
		playButton.setVisibility(View.VISIBLE);
		ViewBuilder.buttonStyle(playButton, true);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.togglePlay();
				// Relabels at once after the toggle, without waiting for an observer callback.
				updatePlayButton();
			}
		});
		showTrack();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return this newer intent, not the one that created the
		// screen.
		setIntent(intent);
		processExtras();
		showTrack();
	}

	@Override
	protected void onStart() {
		super.onStart();
		player.registerObserver(observer);
		// Refreshes the label because the player may have changed state while no observer was
		// registered.
		updatePlayButton();
	}

	@Override
	protected void onStop() {
		// Unregisters in onStop to pair with the registration in onStart.
		player.unRegisterObserver(observer);
		super.onStop();
	}

	private void showTrack() {
		// With no extras, the title and artist are shown empty.
		configToolBar(extras == null ? "" : extras.getString("song"));
		TextView artist = (TextView) findViewById(R.id.plain_text);
		artist.setVisibility(View.VISIBLE);
		ViewBuilder.titleText(artist, extras == null ? "" : extras.getString("artist"));
	}

	private void updatePlayButton() {
		// The label names the action the next tap performs: pause while playing, play otherwise.
		playButton.setText(player.isPlaying() ? R.string.pause : R.string.play);
	}
}
