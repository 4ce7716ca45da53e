/*
 * Tests the locations map screen against a local ContentServer that is started before each test
 * and stopped after it. One test follows the real launch path from a section link to the map,
 * opens a marker's detail, then toggles to the list screen and back. Another hands rows over in
 * the intent and reads the private marker list by reflection. The others feed data after the map
 * has shown empty and reuse one balloon view for two rows. The helpers map() and toggle() find the
 * map fragment and press the toggle button shared by the map and list screens.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.Launcher;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.map.LocationsBalloonOverlayView;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsMapTest {

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/**
	 * The fragment under R.id.mapview must be a SupportMapFragment, or the cast throws before the
	 * map is reached.
	 */
	private static GoogleMap map(LocationsMapActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	/**
	 * Works on both the map and the list screen because it presses the last child of
	 * buttons_layout. It returns the next intent that activity started and takes it off the queue,
	 * or null if nothing was started.
	 */
	private static Intent toggle(Activity activity) {
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.buttons_layout);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void servedLocationsOpenTheirDetailAndToggleToTheListAndBack() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// The map activity is built from the intent this link started on the home activity, so the
		// routing of category "2" to LocationsMapActivity is covered as well.
		new LaunchActionHelper(home, UrlUtils.buildMoroUrl("LocationsViewController", "2", null, null), null).run();
		LocationsMapActivity activity = Robolectric.buildActivity(LocationsMapActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Launcher.run(3);

		// clickInfoWindow matches a marker by its title, so true means the served row named "North
		// stage" got a marker.
		assertTrue(map(activity).clickInfoWindow("North stage"));
		List<String> balloon = Launcher.texts(activity.findViewById(R.id.mapview), new ArrayList<String>());
		// The balloon joins address, city, state with zip, and phone with newlines under the name.
		assertEquals("[North stage, 9 Lake Street\nSpringfield, IL  62702\n555-0102]", balloon.toString());
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("22", detail.getStringExtra("guid"));

		// Toggling must hand the same two locations to the list and finish the map, so the screens
		// replace each other instead of stacking.
		Intent list = toggle(activity);
		assertEquals(LocationsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, ((List<?>) list.getSerializableExtra("locations")).size());
		assertTrue(list.getBooleanExtra("fromMap", false));
		assertEquals("Locations", list.getStringExtra("title"));
		assertTrue(activity.isFinishing());

		LocationsListActivity listScreen = Robolectric.buildActivity(LocationsListActivity.class, list).setup().get();
		// Toggling back from the list must carry the same two rows to a new map and finish the
		// list screen.
		Intent back = toggle(listScreen);
		assertEquals(LocationsMapActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(2, ((List<?>) back.getSerializableExtra("locations")).size());
		assertTrue(listScreen.isFinishing());
	}

	/**
	 * A null id leaves the row without an "id" value, which the tests use to build a row whose
	 * detail cannot be opened.
	 */
	private static DataRow location(String id, String name, String lat, String lon) {
		DataRow row = new DataRow(8);
		if (id != null)
			row.addValue("id", id);
		row.addValue("name", name);
		row.addValue("address", "1 Road");
		row.addValue("city", "Town");
		row.addValue("lat", lat);
		row.addValue("lon", lon);
		return row;
	}

	/**
	 * Rows handed over in the "locations" extra are drawn without a server call for them.
	 */
	@Test
	public void handedOverRowAtZeroZeroGetsNoMarkerAndShiftsNone() throws Exception {
		ArrayList<DataRow> rows = new ArrayList<>();
		// A row at 0,0 gets a null slot rather than being dropped, so markers.get(i) still belongs
		// to rows.get(i): index 0 is null, while 1 and 2 keep "Gate" and "Unnamed".
		rows.add(location("20", "Nowhere", "0", "0"));
		rows.add(location("21", "Gate", "39.7990", "-89.644012345")); // GPS precision
		rows.add(location(null, "Unnamed", "39.8050", "-89.6500"));
		Intent intent = new Intent().putExtra("locations", rows).putExtra("mCategoryId", "2");
		LocationsMapActivity activity = Robolectric.buildActivity(LocationsMapActivity.class, intent).setup().get();
		Launcher.run(3);

		// Reads the private field by name, so renaming locationMarkers breaks this test.
		Field field = LocationsMapActivity.class.getDeclaredField("locationMarkers");
		field.setAccessible(true);
		List<?> markers = (List<?>) field.get(activity);
		assertEquals(3, markers.size());
		assertNull(markers.get(0));
		assertEquals("Gate", ((Marker) markers.get(1)).getTitle());
		assertEquals("Unnamed", ((Marker) markers.get(2)).getTitle());

		GoogleMap map = map(activity);
		assertFalse(map.clickInfoWindow("Nowhere"));
		// "Main gate" matches no title, so clicking it is refused just like the row that has no
		// marker.
		assertFalse(map.clickInfoWindow("Main gate"));
		assertTrue(map.clickInfoWindow("Gate"));
		assertEquals("21", shadowOf(activity).getNextStartedActivity().getStringExtra("guid"));
		// The row without an id still has a marker, but clicking it starts nothing and shows the
		// link_dead toast instead.
		assertTrue(map.clickInfoWindow("Unnamed"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void placesArrivingAfterTheMapHasShownFitTheCamera() throws Exception {
		// the server has no places of category 9: the map shows empty first
		LocationsMapActivity activity = Robolectric.buildActivity(LocationsMapActivity.class, new Intent().putExtra("mCategoryId", "9")).setup().get();
		Launcher.run(1);
		// The model for category "2" arrives after the empty map has shown. The camera must then
		// move onto those places, within 1e-3 of latitude 39.802 and zoomed in past level 10.
		activity.onDataReady(new LocationsModel(ConfigManager.get().getLocationsUrl(null, null, "2")));
		Launcher.run(1);
		assertEquals(39.802, map(activity).getCameraPosition().target.latitude, 1e-3);
		assertTrue(map(activity).getCameraPosition().zoom > 10);
	}

	@Test
	public void aReusedBalloonShowsTheIconOfARowThatHasOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The marker only supplies a title; the balloon is tested on its own, outside any map
		// screen.
		Marker marker = new SupportMapFragment().getMap().addMarker(new MarkerOptions().title("Gate"));
		LocationsBalloonOverlayView balloon = new LocationsBalloonOverlayView(activity, 0);
		// A row without icon_imgurl hides the avatar. Setting a row that has one on the same
		// balloon must show it again, so each setData has to reset the avatar's visibility.
		balloon.setData(marker, location("21", "Gate", "0", "0"));
		assertEquals(View.GONE, balloon.findViewById(R.id.avatar).getVisibility());
		DataRow withIcon = location("22", "Stage", "0", "0");
		withIcon.addValue("icon_imgurl", ConfigManager.get().getContentUrl("/images/category1.png"));
		balloon.setData(marker, withIcon);
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.avatar).getVisibility());
	}
}
