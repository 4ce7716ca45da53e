/*
 * Tests music playback through the MediaPlayerHelper singleton, the streaming MediaPlayerService
 * and the MediaPlayerNotificationService. Before each test the streaming service is created and
 * registered as the binder for bindService, HomeActivity is launched so it can bind, and every
 * media source reports a 60 s track. The tests start tracks, wait on the main looper while the
 * download runs on its own thread, and press the notification's buttons by feeding the intents
 * they start into the notification service. After each test the services are destroyed, the
 * helper's private mediaPlayerService field is cleared by reflection, and the server stops.
 */
package com.zalralor.mediaplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalralor.Launcher;
import com.zalralor.app_57379.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPlaybackTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final MediaPlayerHelper player = MediaPlayerHelper.getInstance();
	/**
	 * The streaming service. Its binder is what HomeActivity gets back from bindService.
	 */
	private ServiceController<MediaPlayerService> streamer;
	/**
	 * The notification service. It is created only by a test, from the intent the helper starts.
	 */
	private ServiceController<MediaPlayerNotificationService> notes;

	/** Home's MediaPlayerTask binds the streaming service (the served track is a few KB, less than BUFFER_BEFORE_PLAY). */
	@Before
	public void startHome() throws Exception {
		// Called first as well, so that the helper's field is null and the server is stopped
		// before setup.
		forgetStreamer();
		ContentServer.start(ContentServer.DEFAULT_PORT);
		// Each source reports a 60000 ms duration with no preparation delay; togglePlay's test
		// idles 61 s to reach the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		streamer = Robolectric.buildService(MediaPlayerService.class).create();
		// Any bindService for MediaPlayerService receives this service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), streamer.get().onBind(null));
		Robolectric.buildActivity(HomeActivity.class).setup();
		Launcher.run(1);
		// Cleared so that the next started service found belongs to the test rather than to
		// HomeActivity.
		shadowOf(app).clearStartedServices();
	}

	/** The helper keeps the first streamer it gets for the whole process: each test starts with its own. */
	@After
	public void forgetStreamer() throws Exception {
		if (notes != null)
			notes.destroy();
		if (streamer != null)
			streamer.destroy();
		Field field = MediaPlayerHelper.class.getDeclaredField("mediaPlayerService");
		field.setAccessible(true);
		field.set(player, null);
		ContentServer.stop();
	}

	private static DataRow track(String guid) {
		DataRow row = new DataRow(4);
		row.addValue("guid", guid);
		row.addValue("title", "Song " + guid);
		row.addValue("artist", "Band");
		row.addValue("music_url", ConfigManager.get().getContentUrl("/music/track.wav"));
		return row;
	}

	/** Runs the main looper while the download thread works, until the track is playing. */
	private void awaitPlaying(String guid) throws InterruptedException {
		// Playing alone is not enough: the current item must be the requested guid.
		BooleanSupplier playing = () -> player.isPlaying() && player.getCurrentPlayingItem().getValue("guid").equals(guid);
		// At most 100 rounds of 100 ms, about 10 s; the assertion below fails if the track never
		// starts.
		for (int i = 0; i < 100 && !playing.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(playing.getAsBoolean());
	}

	/** The player notification's views, as the status bar shows them. */
	private View shown() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under TAG.hashCode(), and applying its RemoteViews gives the
		// views as they would be shown.
		return shadowOf(nm).getNotification(MediaPlayerNotificationService.TAG.hashCode()).contentView.apply(app, null);
	}

	/** Taps a visible button of the notification; its PendingIntent reaches the notification service. */
	private void click(int button) {
		View views = shown();
		assertEquals(View.VISIBLE, views.findViewById(button).getVisibility());
		// Cleared so that the next started service is the one this click sends.
		shadowOf(app).clearStartedServices();
		views.findViewById(button).performClick();
		// The click's intent is fed to the notification service as a new start command with start
		// id 2.
		notes.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
	}

	@Test
	public void playsAShortTrackWithThePlayerNotification() throws Exception {
		player.startStreaming(track("1"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MediaPlayerNotificationService.class.getName(), started.getComponent().getClassName());
		// The notification service is built from the intent the helper started and receives start
		// id 1.
		notes = Robolectric.buildService(MediaPlayerNotificationService.class, started).create().startCommand(0, 1);
		awaitPlaying("1");

		View views = shown();
		assertEquals("Song 1 Band", String.join(" ", Launcher.texts(views, new ArrayList<>())));
		// While playing, the play button is hidden. With a single track, next is hidden too.
		assertEquals(View.GONE, views.findViewById(R.id.play_button).getVisibility());
		assertEquals(View.GONE, views.findViewById(R.id.next_button).getVisibility());
		Notification n = shadowOf(notes.get()).getLastForegroundNotification();
		assertEquals(MediaPlayerNotificationService.TAG.hashCode(), shadowOf(notes.get()).getLastForegroundNotificationId());
		// Tapping the notification opens HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		click(R.id.pause_button);
		// The pause button's intent reaches the streaming service and pauses it.
		assertEquals(MediaPlayerStates.PAUSED, streamer.get().getPlayerState());
		click(R.id.play_button);
		awaitPlaying("1");

		player.startStreaming(track("2"));
		awaitPlaying("2");
		click(R.id.next_button);
		// With two tracks started, next moves from track 2 back to track 1.
		awaitPlaying("1");
		assertEquals("Song 1 Band", String.join(" ", Launcher.texts(shown(), new ArrayList<>())));
	}

	@Test
	public void aDownloadedTrackGivesAnOpenDescriptor() {
		DownloadThread download = new DownloadThread(app, new Handler(Looper.getMainLooper()), track("3"), () -> {});
		// Calls run on the test thread, so the download finishes before the descriptor is checked.
		download.run();
		assertTrue(download.getFd().valid());
	}

	@Test
	public void togglePlayPausesResumesOrStartsThePlaylist() throws Exception {
		player.startStreaming(track("1"));
		player.startStreaming(track("2"));
		awaitPlaying("2");
		// While playing, togglePlay pauses.
		player.togglePlay();
		assertEquals(MediaPlayerStates.PAUSED, streamer.get().getPlayerState());
		// While paused, togglePlay resumes the same track.
		player.togglePlay();
		awaitPlaying("2");

		// 61 s of looper time passes the 60 s duration that setup gave every track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the last track ends
		assertEquals(MediaPlayerStates.IDLE, streamer.get().getPlayerState());
		// When idle, togglePlay starts over from the first track played, guid "1".
		player.togglePlay();
		awaitPlaying("1");
	}
}
