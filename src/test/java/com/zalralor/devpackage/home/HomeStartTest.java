/*
 * Robolectric tests of HomeActivity start-up against the local content server. They cover the
 * served photo gallery, launcher tiles and page dots, and the background work done at start: media
 * service binding, last location, cache cleanup, the progress fragment and the photos flag. They
 * also cover the gallery style chosen by config and photo count, the intents the tiles and icons
 * send, headset unplug, relaunch, push extras, back and the Foursquare result. setConfig and
 * resetConfig are shared with HomePromptsTest. They edit the loaded config through reflection and
 * drop the ConfigManager singleton so that its next get reloads it.
 */
package com.zalralor.devpackage.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dd.plist.NSDictionary;
import com.zalralor.Launcher;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.AudioStateBroadcastReceiver;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.fanwall.FanWallActivity;
import com.zalralor.devpackage.features.FeaturesDetailActivity;
import com.zalralor.devpackage.locations.LocationsMapActivity;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.news.WebViewActivity;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.mediaplayer.DownloadThread;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() throws Exception {
		ContentServer.stop();
		// Drops the config singleton so that setConfig edits and cleared sections do not leak into
		// the next test.
		resetConfig();
	}

	@Test
	public void homeShowsServedPhotosAndSectionsAndRunsItsTasks() throws Exception {
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// Binding to the media service hands back this service's binder, so the task's streamer is
		// this very instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setTime(1000);
		// A simulated GPS fix with time 1000, which the location task must report as its last
		// location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		File stale = new File(app.getCacheDir() + DownloadThread.SAVE_DIR, "old.mp3");
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		// A file in the download cache dated at time 0 must be deleted during start.
		stale.setLastModified(0);

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The progress fragment is added at setup, before any server answer arrives.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("progress").isAdded());
		Launcher.run(3);

		ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_window_container);
		Gallery gallery = (Gallery) container.getChildAt(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			titles.add(((DataRow) gallery.getAdapter().getItem(i)).getValue(HomeModel.TITLE));
		assertEquals("[Red stage, Green field, Blue hall]", titles.toString());

		List<String> texts = Launcher.texts(activity.findViewById(R.id.launcher), new ArrayList<>());
		assertTrue(texts.toString(), texts.containsAll(List.of("Features", "Locations", "Fan Wall", "Photos")));
		View grid = activity.findViewById(R.id.launcher_bg);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The launcher grid is sized to the full display width in pixels.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, grid.getLayoutParams().width);

		ViewGroup pageControl = (ViewGroup) activity.findViewById(R.id.page_control);
		// One dot per launcher page. assertSame compares objects, so after paging to 1 the second
		// dot must hold the very drawable the first dot had.
		assertEquals(2, pageControl.getChildCount());
		Object active = pageControl.getChildAt(0).getBackground();
		((LauncherHorizontalView) activity.findViewById(R.id.launcher)).setCurrentItem(1);
		assertSame(active, pageControl.getChildAt(1).getBackground());

		assertSame(service, MediaPlayerTask.getMediaStreamer());
		assertEquals(1000, UserLocationTask.getLastLocation().getTime());
		assertFalse(stale.exists());

		// Five more seconds of looper time remove the progress fragment, but homePhotosRetrieved
		// is still false. Ten seconds more set it.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
		assertFalse(PreferenceManager.get().getBoolean("homePhotosRetrieved"));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(PreferenceManager.get().getBoolean("homePhotosRetrieved"));
	}

	@Test
	public void galleryFollowsTheStyleAndPhotoCount() throws Exception {
		setConfig("home_view_style", "slideshow");
		ViewGroup container = (ViewGroup) home().findViewById(R.id.home_window_container);
		// The exact class check rejects subclasses: the served photos in slideshow style give a
		// plain ImageView.
		assertTrue(container.getChildAt(0).getClass() == ImageView.class);

		setConfig("home_view_style", "coverflow");
		container = (ViewGroup) home().findViewById(R.id.home_window_container);
		// Coverflow gives a black container and a Gallery.
		assertEquals(Color.BLACK, ((ColorDrawable) container.getBackground()).getColor());
		assertTrue(container.getChildAt(0) instanceof Gallery);

		File dir = Files.createTempDirectory("home").toFile();
		// Points the server's private static root at a temporary directory to serve a custom
		// home.plist. The finally block puts the old root back.
		Field root = ContentServer.class.getDeclaredField("root");
		root.setAccessible(true);
		Object served = root.get(null);
		root.set(null, dir);
		try {
			String one = "<plist><dict><key>homephotos</key><array><dict><key>title</key><string>Only</string>"
					+ "<key>img</key><string>$SERVER$/images/home1.png</string></dict></array></dict></plist>";
			Files.write(new File(dir, "home.plist").toPath(), one.getBytes());
			setConfig("home_view_style", "slideshow");
			container = (ViewGroup) home().findViewById(R.id.home_window_container);
			// A single photo in slideshow style still gives a Gallery.
			assertTrue(container.getChildAt(0) instanceof Gallery);

			Files.write(new File(dir, "home.plist").toPath(), "<plist><dict><key>homephotos</key><array/></dict></plist>".getBytes());
			HomeActivity empty = home();
			container = (ViewGroup) empty.findViewById(R.id.home_window_container);
			// With no photos, the container's first child is the background image, and it is
			// visible.
			assertSame(empty.findViewById(R.id.background_image), container.getChildAt(0));
			assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
		} finally {
			root.set(null, served);
		}
	}

	@Test
	public void tilesOpenTheirSectionsScreens() throws Exception {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Launcher.run(1);
		ViewGroup launcher = (ViewGroup) activity.findViewById(R.id.launcher);
		List<Intent> opened = new ArrayList<>();
		// Clicks every tile on every launcher page in order and records one started intent per
		// click.
		for (int i = 0; i < launcher.getChildCount(); i++) {
			ViewGroup tiles = (ViewGroup) launcher.getChildAt(i);
			for (int t = 0; t < tiles.getChildCount(); t++) {
				tiles.getChildAt(t).performClick();
				opened.add(shadowOf(app).getNextStartedActivity());
			}
		}
		// The tiles must open these six screens in order, with category ids "1" to "6".
		Class<?>[] screens = {FeaturesDetailActivity.class, LocationsMapActivity.class, FanWallActivity.class,
				PhotosGalleryActivity.class, MailingListActivity.class, WebViewActivity.class};
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), opened.get(i).getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), opened.get(i).getStringExtra("mCategoryId"));
		}
		assertEquals("Features", opened.get(0).getStringExtra("title"));
		assertTrue(opened.get(5).getStringExtra("url").endsWith("/pages/about.html"));

		// The features tile names no item: the section id stands for it, so its data is found.
		FeaturesDetailActivity features = Robolectric.buildActivity(FeaturesDetailActivity.class, opened.get(0)).setup().get();
		Launcher.run(2);
		assertTrue(Launcher.texts(features.getWindow().getDecorView(), new ArrayList<>()).contains("Food court"));

		new LaunchActionHelper(activity, "moro://NoSuchController?category_id=1", null).run();
		// A link to an unknown controller shows the link_dead toast.
		assertEquals(app.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iconsFollowTheirFlags() throws Exception {
		HomeActivity activity = home();
		activity.findViewById(R.id.recent_activities_icon_layout).performClick();
		assertEquals(RecentActivitiesListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.search_icon_layout).performClick();
		assertEquals(SearchResultsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_activities_icon).getVisibility());
		// With default flags, the recent activity icon is shown and the signal container is gone.
		assertEquals(View.GONE, activity.findViewById(R.id.signal360_container).getVisibility());

		// Together, accepted signal, app_enabled false and search off hide the search and recent
		// icons, and show the signal container with one view.
		PreferenceManager.get().setBoolean("accepted_signal", true);
		PreferenceManager.get().setBoolean("app_enabled", false);
		setConfig("feature_search", false);
		activity = home();
		assertEquals(View.GONE, activity.findViewById(R.id.search_icon_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.recent_activities_icon).getVisibility());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.signal360_container)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.signal360_container).getVisibility());
	}

	@Test
	public void headsetUnplugPausesPlayback() throws Exception {
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
		// Clears the helper singleton's service so it does not keep one from an earlier test and
		// binds the one registered above.
		setField(MediaPlayerHelper.class, MediaPlayerHelper.getInstance(), "mediaPlayerService", null);
		// Each media source reports a 60000 ms duration and no preparation delay, so streaming
		// starts within the wait.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		home();
		DataRow track = new DataRow(2);
		track.addValue("guid", "t1");
		track.addValue("music_url", ConfigManager.get().getContentUrl("/music/track.wav"));
		MediaPlayerHelper.getInstance().startStreaming(track);
		Launcher.run(2);
		assertTrue(MediaPlayerHelper.getInstance().isPlaying());

		// State 0 on a headset plug broadcast means unplugged. Idling the looper delivers it
		// before the check.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		ShadowLooper.idleMainLooper();
		assertFalse(service.isPlaying());
	}

	@Test
	public void relaunchPushExtrasBackAndFoursquareResult() {
		Intent relaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, relaunch);
		// Marked as not the task root before create, a launcher MAIN intent makes the activity
		// finish inside onCreate.
		shadowOf(controller.get()).setIsTaskRoot(false);
		assertTrue(controller.create().get().isFinishing());
		controller.destroy();

		Intent push = new Intent(app, HomeActivity.class).putExtra("queueId", "q1").putExtra("message", "Hi");
		controller = Robolectric.buildActivity(HomeActivity.class, push).setup();
		HomeActivity activity = controller.get();
		// Setup registers the headset receiver, and destroy at the end must remove it.
		assertTrue(headsetReceiverRegistered());
		// An intent carrying queueId opens the popup with its message.
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationServicePopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("Hi", popup.getStringExtra("message"));

		PreferenceManager.get().setBoolean("isLoggedInFoursquare", true);
		// With the Foursquare login flag set, request code 221 opens the venues screen in
		// foursquare mode.
		activity.onActivityResult(221, 0, null);
		Intent venues = shadowOf(app).getNextStartedActivity();
		assertEquals(VenuesActivity.class.getName(), venues.getComponent().getClassName());
		assertEquals("foursquare", venues.getStringExtra("type"));

		PreferenceManager.get().setBoolean("is_moro_connect", true);
		// With Moro Connect on, back finishes the home screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertFalse(headsetReceiverRegistered());
	}

	private boolean headsetReceiverRegistered() {
		boolean registered = false;
		// Any registered AudioStateBroadcastReceiver counts as registered.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			registered |= wrapper.broadcastReceiver instanceof AudioStateBroadcastReceiver;
		return registered;
	}

	private HomeActivity home() throws Exception {
		// Sets up a fresh home screen and waits two real seconds for the server's answers.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Launcher.run(2);
		return activity;
	}

	/** Sets a value of the shipped config until resetConfig reloads it. */
	static void setConfig(String key, Object value) throws Exception {
		// Reflection reaches the private config dictionary of the current instance. The change
		// lasts until resetConfig clears the instance.
		Field config = ConfigManager.class.getDeclaredField("config");
		config.setAccessible(true);
		((NSDictionary) config.get(ConfigManager.get())).put(key, value);
	}

	static void resetConfig() {
		try {
			// Nulls the static instance so the next ConfigManager.get reloads the shipped config.
			// Reflection failures become an AssertionError so callers need no throws clause.
			setField(ConfigManager.class, null, "instance", null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// A null owner sets a static field.
		field.set(owner, value);
	}
}
