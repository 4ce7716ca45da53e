/*
 * Robolectric tests of the fan wall map screen, run against the local content server that is
 * started before each test and stopped after it. Each test opens FanWallActivity, either through
 * the launch route or directly with an mCategoryId extra. It then lets the main looper run for
 * real seconds so the server's answers arrive. Finally it clicks marker info windows by title and
 * checks the intents the screen started. The map helper reaches the map fragment nested inside the
 * wall fragment.
 */
package com.zalralor.devpackage.fanwall;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.Launcher;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.map.BalloonOverlayView;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanWallMapTest {

	@Before
	public void startServer() throws Exception {
		// The screens fetch their data from this server while Launcher.run spins the looper, so it
		// must be up before any activity is built.
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private static SupportMapFragment map(FanWallActivity activity) {
		// The map fragment is a child of the wall fragment, so it is found through the wall's
		// child manager and not through the activity's manager.
		FanWallMapFragment wall = (FanWallMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.plain_container);
		return (SupportMapFragment) wall.getChildFragmentManager().findFragmentById(R.id.mapview);
	}

	@Test
	public void servedCommentsOpenTheirRepliesAndThePostersProfile() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// Under Robolectric, the bare activity only records the intent this route starts. The next
		// line builds the wall from that recorded intent, so its extras come from the URL.
		new LaunchActionHelper(home, UrlUtils.buildMoroUrl("FanWallViewController", "3", null, null), null).run();
		FanWallActivity activity = Robolectric.buildActivity(FanWallActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// This gives the server three real seconds to answer before the markers are read.
		Launcher.run(3);

		SupportMapFragment map = map(activity);
		// Only the comment id is checked for ann. Bob's intent below is checked in full: id, item,
		// the serialized parent comment row, type and controller.
		assertTrue(map.getMap().clickInfoWindow("ann"));
		assertEquals("31", shadowOf(activity).getNextStartedActivity().getStringExtra("commentId"));
		assertTrue(map.getMap().clickInfoWindow("bob"));
		Intent replies = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentsRepliesActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals("32", replies.getStringExtra("commentId"));
		assertEquals("3", replies.getStringExtra("itemId"));
		assertEquals("See you at the north stage.", ((DataRow) replies.getSerializableExtra("parentComment")).getValue("body"));
		assertEquals("fanwall", replies.getStringExtra("comment_type"));
		assertEquals("FanWallViewController", replies.getStringExtra("controller"));

		// After bob's click, the map view shows his balloon. Its visible texts, taken depth-first
		// in layout order, must be exactly his name and then his comment body.
		assertEquals("[bob, See you at the north stage.]", Launcher.texts(map.getView(), new ArrayList<String>()).toString());
		// The balloon's avatar opens the poster's recent activity list, keyed by device id d2 and
		// titled with the name.
		map.getView().findViewById(R.id.avatar).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecentActivitiesListActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("d2", profile.getStringExtra("guid"));
		assertEquals("bob", profile.getStringExtra("title"));
	}

	@Test
	public void aCommentWithAPreciseLocationOpensItsRepliesThoughTheLastHasNone() throws Exception {
		// The launch route is skipped here, and only mCategoryId "5" is supplied.
		FanWallActivity activity = Robolectric.buildActivity(FanWallActivity.class, new Intent().putExtra("mCategoryId", "5")).setup().get();
		Launcher.run(3);
		assertTrue(map(activity).getMap().clickInfoWindow("dee"));
		assertEquals("51", shadowOf(activity).getNextStartedActivity().getStringExtra("commentId"));
	}

	@Test
	public void aReusedBalloonForgetsThePreviousPostersAvatar() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fresh fragment's map serves only to create a marker, without showing any screen.
		Marker marker = new SupportMapFragment().getMap().addMarker(new MarkerOptions().title("ann"));
		BalloonOverlayView balloon = new BalloonOverlayView(activity, 0);
		DataRow row = new DataRow(3);
		// The avatar URL is built from the configured content URL so that it resolves against the
		// local server.
		row.addValue("profile_image", com.zalralor.config.ConfigManager.get().getContentUrl("/images/avatar.png"));
		row.addValue("device_id", "d1");
		balloon.setData(marker, row);
		// The second setData gets an empty row. The listener set up for the first row's device id
		// must not survive it.
		balloon.setData(marker, new DataRow(0));
		assertFalse(balloon.findViewById(R.id.avatar).hasOnClickListeners());
	}

	@Test
	public void zeroRecordsStaySilentAndOtherErrorsShowNoResults() throws Exception {
		// Category "9" must end with no toast at all, even after two seconds of looper time.
		Robolectric.buildActivity(FanWallActivity.class, new Intent().putExtra("mCategoryId", "9")).setup();
		Launcher.run(2);
		assertNull(ShadowToast.getTextOfLatestToast());

		// Category "0" asks for the app's own fan wall, which the server does not have.
		FanWallActivity activity = Robolectric.buildActivity(FanWallActivity.class, new Intent().putExtra("mCategoryId", "0")).setup().get();
		Launcher.run(2);
		// A failing load for category "0" must show the no_results text as a toast.
		assertEquals(activity.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
	}
}
