/*
 * End-to-end checks of the library on the sample venue. Most tests load the venue through
 * IndoorTestBase.load, move between levels with showOrdinal, set the camera and dispatch touches.
 * They then count marker and arrow views, read the Recorder delegate or inspect route results.
 * Routes are asynchronous, so route() and the README test copy their callback's points, length and
 * steps into fields and idle the main looper before reading them.
 */
package com.torreza.pc_indoormapoverlaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's jobs, through Manager and IndoorMap (or the Google backend) on the sample venue.
 */
public class IndoorJobsTest extends IndoorTestBase {
	/**
	 * Results of the last route callback. JUnit makes a new instance for each test, so these start
	 * null or zero in each one.
	 */
	private List<Coordinate3D> m_pts;
	private double m_metres;
	private List<Manager.IndoorMapStep> m_steps;

	private void route(String from, String to) {
		// The lambda receives from, to, points, metres and steps. The result arrives through the
		// main looper, so idle() must run before the fields are read; if no result comes, they
		// stay unchanged.
		manager.calcRoute(from, to, (f, t, pts, metres, steps) -> {m_pts = pts; m_metres = metres; m_steps = steps;});
		idle();
	}

	private Manager.Location unit(String title) {
		// A Location given by feature index with a null coordinate, unlike the pins below, which
		// pass index -1 and a Coordinate3D.
		return new Manager.Location(manager, feature(title), null);
	}

	/**
	 * Turns a route into one level ordinal per point, so a route's level changes can be compared
	 * as a list.
	 */
	private static List<Integer> Ordinals(List<Coordinate3D> pts) {
		List<Integer> ret = new ArrayList<>();
		for (Coordinate3D c : pts)
			ret.add(c.m_ordinal);
		return ret;
	}

	@Test
	public void readmeExampleLoadsShowsALevelAndGivesARouteWithSteps() {
		// Builds its own map wrapper and Manager as the README does, instead of calling load().
		// This local manager hides the field, which stays null, so feature() cannot be used and
		// indexes are looked up directly below.
		final IMap map = new MapImplIndoor(fragment.getMap());
		final Manager manager = new Manager(map);
		// A plain VenueDelegate is attached, so the Recorder fields stay unset in this test.
		manager.m_delegate = new VenueDelegate();
		Map<String, String[]> titles = new HashMap<>(); // title and subtitle properties per layer
		titles.put("Units", new String[] {"NAME", "CATEGORY"});
		titles.put("Elevators", new String[] {"NAME"});
		// Everything after loading runs in this completion callback, so the level, the marks and
		// the route are made only once the venue data exists.
		manager.initializeAsync(new DirFolder(new File("src/test/resources/venue")), titles, () -> {
			manager.showOrdinal(manager.getLevelOrdinals().get(0));
			map.setVisibleMapRect(manager.getMapBounds(), false);
			// A title can name several features; the first index of each list is taken.
			int cafe = manager.getFeatureNames().get("Cafe Alpha").get(0), shop = manager.getFeatureNames().get("Book Beta").get(0);
			manager.createMark(new Manager.Location(manager, cafe, null), Color.BLUE, 3, 0, false, "from");
			manager.createMark(new Manager.Location(manager, shop, null), Color.BLUE, 3, 0, false, "to");
			manager.calcRoute("from", "to", (from, to, points, metres, steps) -> {
				manager.createRoute(points, new IndoorPolylineOptions().color(Color.BLUE).width(4), "route");
				for (Manager.IndoorMapStep step : steps)  // "Take Lift 1 to level 1", "Follow the route to Book Beta"
					Log.i("route", step.m_instructions + " on level " + step.m_ordinal);
				// The assertions after idle() read these copies.
				m_pts = points; m_metres = metres; m_steps = steps;
			});
		});
		// One idle drains both the load completion and the route result it posts, since the looper
		// keeps running tasks that are posted while it idles.
		idle();
		assertEquals(0, manager.getOrdinal());
		assertEquals(2, shown().size()); // the labels of Cafe Alpha and Lift 1
		// Five points: three on level 0, then two on level 1 after the lift.
		assertEquals(Arrays.asList(0, 0, 0, 1, 1), Ordinals(m_pts));
		// Route length in metres, accepted within 0.3.
		assertEquals(74.8, m_metres, 0.3);
		// The two steps hold 4 + 3 = 7 points against the route's 5, adding the cafe and shop
		// centres at the ends.
		assertEquals(2, m_steps.size());
		assertEquals("Take Lift 1 to level 1", m_steps.get(0).m_instructions);
		assertEquals(4, m_steps.get(0).m_polyline.size()); // cafe centre, p0, p1, p2
		assertEquals(0, m_steps.get(0).m_ordinal);
		assertEquals("Follow the route to Book Beta", m_steps.get(1).m_instructions);
		assertEquals(3, m_steps.get(1).m_polyline.size()); // p3, p4, shop centre
		assertEquals(1, m_steps.get(1).m_ordinal);
		// The route made in the callback draws arrows on level 0, the level shown.
		assertTrue(arrowViews() > 0);
	}

	@Test
	public void showsALevelWithItsLabelsWhereTheyLie() {
		load(imap);
		// The sample venue has levels 0 and 1, in that order.
		assertEquals(Arrays.asList(0, 1), manager.getLevelOrdinals());
		Mathe.MapPoint c = new Mathe.MapPoint(0);
		manager.getMapBounds().getCenter(c);
		// The venue bounds centre on longitude 13.4005, which is also where camera() aims.
		assertEquals(13.4005, Mathe.LatLngFromMapPoint(c).longitude, 1e-9);
		manager.showOrdinal(1);
		camera(18.5f);
		// The Recorder saw onLevelLoaded for level 1.
		assertEquals(1, delegate.levelLoaded);
		// Child 0 of the map is the level image view; a drawable there means a level image was
		// set.
		assertTrue(((ImageView)map.getChildAt(0)).getDrawable() != null);
		List<MyAnnotationView> labels = shown();
		assertEquals(2, labels.size());
		// Book Beta lies north-east of the centre: up and right on screen; Lift 1 south-east.
		PointF book = screen(52.50045, 13.4008);
		PointF lift = screen(52.5001, 13.4008);
		// Screen y grows downward, so a place north of the centre has a smaller y than the centre.
		assertTrue(book.x > map.getWidth() / 2 && book.y < map.getHeight() / 2 && lift.y > map.getHeight() / 2);
		int near = 0;
		// Each shown label's centre must lie within 1 of one of the two places by Mathe.Dist2, and
		// both labels must match.
		for (MyAnnotationView v : labels)
			if (Mathe.Dist2(v.getCenter(), book) < 1 || Mathe.Dist2(v.getCenter(), lift) < 1)
				near++;
		assertEquals(2, near);
	}

	@Test
	public void picksTheTopUnitAtAPoint() {
		load(imap);
		Mathe.MapPoint p = new Mathe.MapPoint(0);
		// A point inside Cafe Alpha, which lies on level 0.
		Mathe.MapPointFromLatLng(52.50015, 13.4002, p);
		assertEquals(feature("Cafe Alpha"), manager.featureAt(p, 0));
		assertEquals(-1, manager.featureAt(p, 1)); // only the level and the venue, which cannot be picked
		List<Integer> all = new ArrayList<>();
		// With its flag false, featuresAt still lists two features at this point on level 1, the
		// ones featureAt passes over.
		manager.featuresAt(p, 1, false, all);
		assertEquals(2, all.size());
	}

	@Test
	public void searchFindsTitlesAndCategoryKeywords() {
		load(imap);
		final List<Manager.FeatureDesc> found = new ArrayList<>();
		// "cof" is not part of the title "Cafe Alpha", so this hit comes through the CATEGORY
		// property named as the keyword source.
		manager.searchAsync("cof", "CATEGORY", results -> found.addAll(results));
		// Results come back through the main looper.
		idle();
		assertEquals(1, found.size());
		assertEquals("Cafe Alpha", found.get(0).m_name);
		// The FeatureDesc index matches the one getFeatureNames gives for the title.
		assertEquals(feature("Cafe Alpha"), found.get(0).m_featureIndex);
	}

	@Test
	public void aPinMarkShowsOnItsLevelOnlyAndItsCalloutReportsIt() {
		load(imap);
		manager.showOrdinal(0);
		camera(18.5f);
		Mathe.MapPoint p = new Mathe.MapPoint(0);
		Mathe.MapPointFromLatLng(52.5004, 13.4002, p);
		// A pin: index -1 with an explicit map point on level 0.
		manager.createMark(new Manager.Location(manager, -1, new Coordinate3D(p, 0)), 0, 0, 0, false, "pin");
		idle();
		// Three views: the two level-0 labels and the pin.
		assertEquals(3, shown().size());
		// A tap on the pin (its image stands above the point) opens its callout.
		PointF s = screen(52.5004, 13.4002);
		s.y -= 15;
		touch(MotionEvent.ACTION_DOWN, s);
		touch(MotionEvent.ACTION_UP, s);
		idle();
		MyAnnotationView pin = null;
		for (MyAnnotationView v : shown())
			if (v.getChildCount() == 2)
				pin = v;
		pin.getChildAt(1).performClick();
		// The delegate receives the same Location object, not merely an equal one.
		assertSame(manager.markLocation("pin"), delegate.calloutTapped);
		manager.showOrdinal(1);
		idle();
		// On level 1 the pin hides, leaving that level's two labels.
		assertEquals(2, shown().size());
		manager.showOrdinal(0);
		manager.dropMark("pin");
		idle();
		// Back on level 0 after dropMark, only the two labels remain.
		assertEquals(2, shown().size());
		assertNull(manager.markLocation("pin"));
	}

	@Test
	public void aRouteTouchingALevelAtOnePointShowsOnBothLevels() {
		load(imap);
		manager.showOrdinal(0);
		camera(18.5f);
		manager.createMark(unit("Lift 1"), Color.BLUE, 3, 0, false, "lift");
		manager.createMark(unit("Book Beta"), Color.BLUE, 3, 0, false, "book");
		route("lift", "book");
		// Lift 1 already stands where the level changes, so only one point lies on level 0.
		assertEquals(Arrays.asList(0, 1, 1), Ordinals(m_pts));
		// The first step still describes the lift ride, although level 0 holds a single point.
		assertEquals("Take Lift 1 to level 1", m_steps.get(0).m_instructions);
		manager.createRoute(m_pts, new IndoorPolylineOptions(), "route");
		idle();
		// One point on level 0 draws no arrows, which arrowsOfOnePointDrawNothing checks directly.
		assertEquals(0, arrowViews());
		manager.showOrdinal(1);
		idle();
		// Level 1 holds two points, enough for arrows.
		assertTrue(arrowViews() > 0);
		manager.dropRoute("route");
		assertFalse(manager.routeExists("route"));
		// dropRoute clears the arrows without an idle.
		assertEquals(0, arrowViews());
	}

	@Test
	public void theCameraIsReadBackAndAnimatesToItsTarget() {
		load(imap);
		// A non-animated move reads back at once, before any idle; the fourth argument comes back
		// as the bearing.
		imap.setCameraPosition(new IndoorCameraPosition(new Mathe.IndoorLatLng(52.5002, 13.4004), 19.5f, 0, 30), false);
		IndoorCameraPosition cp = imap.getCameraPosition();
		assertEquals(52.5002, cp.target.latitude, 1e-9);
		assertEquals(13.4004, cp.target.longitude, 1e-9);
		assertEquals(19.5f, cp.zoom, 1e-4);
		assertEquals(30, cp.bearing, 1e-4);
		idle();
		imap.setCameraPosition(new IndoorCameraPosition(new Mathe.IndoorLatLng(52.5004, 13.4006), 18, 0, 0), true);
		// An animated move reaches its target within 300 ms of looper time; the tolerances here
		// are looser than for the immediate move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		cp = imap.getCameraPosition();
		assertEquals(52.5004, cp.target.latitude, 1e-7);
		assertEquals(13.4006, cp.target.longitude, 1e-7);
		assertEquals(18, cp.zoom, 1e-3);
		assertEquals(0, cp.bearing, 1e-3);
	}

	@Test
	public void tapLongPressAndDragsReachTheDelegateAndTheCamera() {
		load(imap);
		manager.showOrdinal(0);
		camera(18.5f);
		// A point inside Cafe Alpha on level 0.
		PointF cafe = screen(52.5001, 13.4001);
		touch(MotionEvent.ACTION_DOWN, cafe);
		touch(MotionEvent.ACTION_UP, cafe);
		// The short click reports a map point, which featureAt on level 0 resolves to the cafe.
		assertEquals(feature("Cafe Alpha"), manager.featureAt(delegate.shortClick, 0));
		touch(MotionEvent.ACTION_DOWN, cafe);
		// Holding the finger down for a second of looper time fires the long press before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, cafe);
		assertEquals(feature("Cafe Alpha"), delegate.longPress.m_featureIndex);
		// A drag takes the map along: the centre moves the other way, by the drag over the scale.
		double lon = imap.getCameraPosition().target.longitude;
		touch(MotionEvent.ACTION_DOWN, new PointF(100, 100));
		touch(MotionEvent.ACTION_MOVE, new PointF(110, 100));
		touch(MotionEvent.ACTION_MOVE, new PointF(150, 100));
		touch(MotionEvent.ACTION_UP, new PointF(150, 100));
		idle();
		// Only the 40 px between the second and third points count toward the move. 40 px divided
		// by the scale gives map points, and 745654 map points make one degree of longitude.
		double degrees = 40 / IndoorMap.Zoom2Scale_(18.5) / 745654;
		assertEquals(lon - degrees, imap.getCameraPosition().target.longitude, 1e-8);
		// A drag far off the venue springs back to within half its diagonal of its centre.
		touch(MotionEvent.ACTION_DOWN, new PointF(100, 100));
		touch(MotionEvent.ACTION_MOVE, new PointF(110, 100));
		touch(MotionEvent.ACTION_MOVE, new PointF(1000, 100));
		touch(MotionEvent.ACTION_UP, new PointF(1000, 100));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Mathe.MapPoint c = new Mathe.MapPoint(0), mc = new Mathe.MapPoint(0);
		Mathe.MapPointFromLatLng(imap.getCameraPosition().target, c);
		manager.getMapBounds().getCenter(mc);
		// The camera's x ends half the venue diagonal west of the bounds centre, within 1 map
		// point, on the side the drag pushed it.
		assertEquals(mc.x - manager.getMapBounds().getDiagonal() / 2, c.x, 1);
	}

	@Test
	public void theGoogleBackendKeepsCameraMarksAndRoutes() {
		GoogleMap googleMap = new SupportMapFragment().getMap();
		IMap google = new MapImplGoogle(googleMap);
		load(google);
		manager.showOrdinal(0);
		google.setCameraPosition(new IndoorCameraPosition(new Mathe.IndoorLatLng(52.5003, 13.4005), 19, 0, 10), false);
		// The Google backend reads the camera back exactly, bearing included.
		assertEquals(13.4005, google.getCameraPosition().target.longitude, 1e-9);
		assertEquals(10, google.getCameraPosition().bearing, 0);
		Mathe.MapPoint p = new Mathe.MapPoint(0);
		Mathe.MapPointFromLatLng(52.5004, 13.4002, p);
		manager.createMark(new Manager.Location(manager, -1, new Coordinate3D(p, 0)), 0, 0, 0, true, "pin");
		// The pin's info window carries the title "Dropped pin", and clicking it reaches
		// onCalloutDetailTapped.
		assertTrue(googleMap.clickInfoWindow("Dropped pin"));
		assertSame(manager.markLocation("pin"), delegate.calloutTapped);
		manager.dropMark("pin");
		// After dropMark, no window with that title can be clicked.
		assertFalse(googleMap.clickInfoWindow("Dropped pin"));
		manager.createMark(unit("Cafe Alpha"), Color.BLUE, 3, 0, false, "from");
		manager.createMark(unit("Book Beta"), Color.BLUE, 3, 0, false, "to");
		route("from", "to");
		// The same two steps result as on the indoor backend.
		assertEquals(2, m_steps.size());
		manager.createRoute(m_pts, new IndoorPolylineOptions(), "route");
		manager.showOrdinal(1);
		// Switching to level 1 keeps the route registered.
		assertTrue(manager.routeExists("route"));
	}
}
