/*
 * Checks the rules the jobs rely on: Mercator map points, matrix order and inversion, and Dijkstra
 * on a hand-built graph. Also covered are unit holes, search thresholds, label zoom ranges,
 * two-finger turns and reloading a venue. The rest are routes to a missing level, one-point
 * arrows, cancelled touches, and main-looper work stopping while the map is detached. Most tests
 * load the sample venue through IndoorTestBase.load first.
 */
package com.torreza.pc_indoormapoverlaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules the jobs rest on.
 */
public class IndoorRulesTest extends IndoorTestBase {
	@Test
	public void mercatorRoundTripsWithNorthUpAndKnowsMetres() {
		Mathe.MapPoint p = new Mathe.MapPoint(0), q = new Mathe.MapPoint(0);
		Mathe.MapPointFromLatLng(52.5, 13.4, p);
		Mathe.IndoorLatLng ll = Mathe.LatLngFromMapPoint(p);
		assertEquals(52.5, ll.latitude, 1e-9);
		assertEquals(13.4, ll.longitude, 1e-9);
		Mathe.MapPointFromLatLng(52.51, 13.41, q);
		// Map y grows southward: a higher latitude gives a smaller y, matching north up on screen.
		assertTrue(q.y < p.y);
		assertEquals(7456.54, q.x - p.x, 1e-3); // 745654 map points a degree, as Zoom2Scale_ counts
		// 0.01 degree is 7456.54 map points; times the metres per point at latitude 52.5 this
		// gives about 677.7 m, near 0.0909 m per point.
		assertEquals(677.7, (q.x - p.x) * Mathe.MetersPerMapPointAtLatitude(52.5), 0.5);
	}

	@Test
	public void matricesApplyTheRightFactorFirstAndInvert() {
		Mathe.MyMatrix s = Mathe.MyMatrix.MakeScale(2), m = new Mathe.MyMatrix(0);
		// The right-hand factor applies first: (1, 0) scales to (2, 0), then moves to (12, 0).
		Mathe.MyMatrix.MakeTranslation(10, 0).multiply(s, m);
		assertEquals(12, m.transform(new Mathe.MapPoint(1, 0)).x, 1e-12);
		// The output may be the receiver itself. Here translation applies first: (1, 0) moves to
		// (11, 0), then scales to (22, 0).
		s.multiply(Mathe.MyMatrix.MakeTranslation(10, 0), s);
		assertEquals(22, s.transform(new Mathe.MapPoint(1, 0)).x, 1e-12);
		// A quarter turn takes x to screen down, as Android turns.
		assertEquals(1, Mathe.MyMatrix.MakeRotation(Math.PI / 2).transform(new Mathe.MapPoint(1, 0)).y, 1e-12);
		// Android's Matrix posts each step after the last: rotate by 30 degrees, scale by 3, then
		// move by (5, 7).
		Matrix am = new Matrix();
		am.setRotate(30);
		am.postScale(3, 3);
		am.postTranslate(5, 7);
		Mathe.MyMatrix mm = new Mathe.MyMatrix(am), inv = new Mathe.MyMatrix(0);
		// The rotation comes back in radians and the scale as a single factor.
		assertEquals(Math.toRadians(30), mm.getRotation(), 1e-6);
		assertEquals(3, mm.getScale(), 1e-6);
		assertTrue(mm.invert(inv));
		// The inverse applied after the matrix returns the point within 1e-5.
		Mathe.MapPoint back = inv.transform(mm.transform(new Mathe.MapPoint(4, -9)));
		assertEquals(4, back.x, 1e-5);
		assertEquals(-9, back.y, 1e-5);
		// A zero scale has no inverse, so invert returns false.
		assertFalse(Mathe.MyMatrix.MakeScale(0).invert(inv));
	}

	@Test
	public void aPointInAUnitsHoleIsNotInTheUnit() {
		load(imap);
		Mathe.MapPoint p = new Mathe.MapPoint(0);
		// A point inside Book Beta's outer ring on level 1.
		Mathe.MapPointFromLatLng(52.50035, 13.4009, p);
		assertEquals(feature("Book Beta"), manager.featureAt(p, 1));
		// A point inside the unit's hole, so no unit is picked.
		Mathe.MapPointFromLatLng(52.50045, 13.40075, p);
		assertEquals(-1, manager.featureAt(p, 1));
	}

	@Test
	public void dijkstraTakesTheCheapestLinksOrFails() {
		// Outgoing links per node. The chosen path 0-2-1-3 costs 1 + 1 + 1 = 3 by the second Info
		// values, against 5 + 1 = 6 through the direct link from 0 to 1.
		MyDijkstra.Info[][] links = {
				{new MyDijkstra.Info(1, 5), new MyDijkstra.Info(2, 1)},
				{new MyDijkstra.Info(3, 1)},
				{new MyDijkstra.Info(1, 1)},
				{}, {}};
		List<Integer> path = new ArrayList<>();
		assertTrue(MyDijkstra.Calc(links, 0, 3, path));
		// The path lists nodes from start to end, both included.
		assertEquals(Arrays.asList(0, 2, 1, 3), path);
		path.clear();
		// A start equal to the end gives a one-node path.
		assertTrue(MyDijkstra.Calc(links, 2, 2, path));
		assertEquals(Arrays.asList(2), path);
		assertFalse(MyDijkstra.Calc(links, 3, 0, path)); // links are one-way
		// Node 4 has no incoming link.
		assertFalse(MyDijkstra.Calc(links, 0, 4, path));
		// A null graph returns false instead of throwing.
		assertFalse(MyDijkstra.Calc(null, 0, 1, path));
	}

	@Test
	public void searchNeedsTwoLettersAndThreeForAKeywordPrefix() {
		load(imap);
		// One letter returns null, which differs from the empty list that two letters return.
		assertNull(manager.search("c", "CATEGORY"));
		// "co" has two letters, too few for a keyword prefix, so the category keyword that "cof"
		// reaches in the job tests does not match.
		assertTrue(manager.search("co", "CATEGORY").isEmpty());
		assertEquals(2, manager.search("LIFT", "CATEGORY").size());
		// "library" is not in the title "Book Beta", so this hit comes through CATEGORY.
		assertEquals("Book Beta", manager.search("library", "CATEGORY").get(0).m_name);
	}

	@Test
	public void labelsShowOnlyInTheirZoomRangeAndOverlapHidesTheLower() {
		load(imap);
		manager.showOrdinal(0);
		camera(18.5f);
		// Both level-0 labels show at zoom 18.5.
		assertEquals(2, shown().size());
		camera(12);
		// At zoom 12, one of the two labels is hidden.
		assertEquals(1, shown().size());
		camera(18.5f);
		// The callback writes a minimum and a maximum zoom into rc for the Units layer only, here
		// 19 to 22; other layers are left unwritten.
		manager.setZoomLevels((mapLayer, props, isActive, rc) -> {
			if (mapLayer.equals("Units")) {
				rc[0] = 19;
				rc[1] = 22;
			}
		});
		// At 18.5 the unit label falls outside its new range, leaving one label shown.
		assertEquals(1, shown().size());
		camera(19.5f);
		// 19.5 lies inside 19 to 22, so both labels show again.
		assertEquals(2, shown().size());
	}

	/**
	 * Sends one two-pointer event to the map, with pointer ids 0 and 1 at the given screen points.
	 */
	private void touch2(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		props[0].id = 0;
		props[1].id = 1;
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void aTwoFingerTurnBecomesTheBearingTurnedThatWay() {
		load(imap);
		manager.showOrdinal(0);
		camera(18.5f);
		// r is about 70.71, so (100 + r, 150 + r) stays 100 px from the first finger, as at the
		// start, but 45 degrees below the x axis. With screen y pointing down, that is a clockwise
		// turn.
		float r = (float)(100 / Math.sqrt(2));
		touch(MotionEvent.ACTION_DOWN, new android.graphics.PointF(100, 150));
		// The pointer index 1 is packed into the action bits for the second finger going down.
		touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
		touch2(MotionEvent.ACTION_MOVE, 100, 150, 100 + r, 150 + r); // the second finger turns 45 degrees clockwise
		touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 100 + r, 150 + r);
		touch(MotionEvent.ACTION_UP, new android.graphics.PointF(100, 150));
		idle();
		assertEquals(45, imap.getCameraPosition().bearing, 0.01);
		// The distance between the fingers is unchanged, so the zoom stays at 18.5.
		assertEquals(18.5, imap.getCameraPosition().zoom, 1e-3);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aReloadedVenueKeepsOneIndexATitleAndALineMarkFallsBackToAPin() throws Exception {
		// The manager first loads the sample venue; the same manager then loads the copy below.
		load(imap);
		File dir = tmp.newFolder();
		for (File f : s_venue.listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		// One LineString feature on level L0, its coordinates in GeoJSON longitude, latitude
		// order. It runs east from 13.4001 to 13.4005 at latitude 52.5004.
		Files.writeString(new File(dir, "Paths.geojson").toPath(), "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
				+ "\"properties\":{\"LEVEL_ID\":\"L0\",\"NAME\":\"Walk\"},\"geometry\":{\"type\":\"LineString\","
				+ "\"coordinates\":[[13.4001,52.5004],[13.4005,52.5004]]}}]}");
		Map<String, String[]> titles = Titles();
		titles.put("Paths", new String[] {"NAME"});
		manager.initializeAsync(new DirFolder(dir), titles, () -> {});
		idle();
		// After a second initializeAsync, Cafe Alpha still has a single index, not one per load.
		assertEquals(1, manager.getFeatureNames().get("Cafe Alpha").size());
		manager.showOrdinal(0);
		camera(18.5f);
		int before = shown().size();
		// Walk is found by its NAME, and a mark on this line feature adds exactly one marker view.
		manager.createMark(new Manager.Location(manager, manager.search("Walk", "NAME").get(0).m_featureIndex, null), Color.BLUE, 3, 0, false, "walk");
		idle();
		assertEquals(before + 1, shown().size());
	}

	@Test
	public void aPinOnALevelWithoutRoutesHasNoRoute() {
		load(imap);
		manager.createMark(new Manager.Location(manager, feature("Cafe Alpha"), null), Color.BLUE, 3, 0, false, "from");
		// Map point 0 on ordinal 2, a level the venue lacks, since it has only 0 and 1.
		manager.createMark(new Manager.Location(manager, -1, new Coordinate3D(new Mathe.MapPoint(0), 2)), 0, 0, 0, false, "to");
		final double[] metres = {0};
		final List<List<Coordinate3D>> pts = new ArrayList<>();
		manager.calcRoute("from", "to", (f, t, points, length, steps) -> {pts.add(points); metres[0] = length;});
		idle();
		// The callback runs once, with null points and a length of -1.
		assertEquals(Collections.singletonList(null), pts);
		assertEquals(-1, metres[0], 0);
	}

	@Test
	public void arrowsOfOnePointDrawNothing() {
		load(imap);
		manager.showOrdinal(0);
		camera(18.5f);
		Mathe.MapPoint p = new Mathe.MapPoint(0);
		Mathe.MapPointFromLatLng(52.5004, 13.4002, p);
		// A single point gives no arrow view.
		imap.addArrows(1, Collections.singletonList(p));
		idle();
		assertEquals(0, arrowViews());
	}

	@Test
	public void aCancelledTouchIsNoLongPress() {
		load(imap);
		manager.showOrdinal(0);
		camera(18.5f);
		android.graphics.PointF cafe = screen(52.5001, 13.4001);
		touch(MotionEvent.ACTION_DOWN, cafe);
		// Cancelling before the second passes leaves no long press.
		touch(MotionEvent.ACTION_CANCEL, cafe);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(delegate.longPress);
	}

	@Test
	public void theArrowsStopOffScreenAndGoOnBackOnIt() {
		ViewGroup parent = (ViewGroup)map.getParent();
		// Removing the map from its parent leaves nothing scheduled on the main looper, reported
		// as a next task time of zero.
		parent.removeView(map);
		idle();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		parent.addView(map);
		idle();
		// Reattaching the map schedules work again.
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
	}
}
