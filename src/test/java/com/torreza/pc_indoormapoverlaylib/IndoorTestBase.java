/*
 * Fixture shared by both test classes. Before each test it starts an activity, adds a MapFragment
 * and wraps the fragment's IndoorMap in MapImplIndoor. load then builds a Manager on a chosen
 * backend with a recording delegate and the sample venue. The helpers set the camera, project
 * places to screen points, dispatch touches and count marker and arrow views. setUpMap must run
 * before load, and load before feature, shown or the route helpers.
 */
package com.torreza.pc_indoormapoverlaylib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An IndoorMap in a MapFragment on screen, and the sample venue loaded as the README does it. The
 * library needs none of the app, so a plain Application hosts it; labels need real text metrics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class IndoorTestBase {
	/**
	 * A relative path, resolved against the JVM's working directory.
	 */
	static final File s_venue = new File("src/test/resources/venue");

	MapFragment fragment;
	IndoorMap map;
	IMap imap;
	Manager manager;
	/**
	 * One Recorder per test instance, attached to the manager that load makes.
	 */
	final Recorder delegate = new Recorder();

	/**
	 * Keeps the last value each callback gave. levelLoaded starts at -1, so it differs from every
	 * ordinal the venue has (0 and 1).
	 */
	static class Recorder extends VenueDelegate {
		Mathe.MapPoint shortClick;
		Manager.Location longPress, calloutTapped;
		int levelLoaded = -1;

		@Override public void onShortClick(Mathe.MapPoint p) {shortClick = p;}
		@Override public void onLongPress(Manager.Location loc) {longPress = loc;}
		@Override public void onLevelLoaded(int ordinal) {levelLoaded = ordinal;}
		@Override public void onCalloutDetailTapped(Manager.Location loc) {calloutTapped = loc;}
	}

	@Before
	public void setUpMap() {
		// Background work runs at once; its results still arrive through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		fragment = new MapFragment();
		// commitNow adds the fragment synchronously, and the idle then runs the work it posted
		// before getMap is read.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
		map = fragment.getMap();
		// imap wraps the same view as map; camera and screen go through imap.
		imap = new MapImplIndoor(map);
	}

	static Map<String, String[]> Titles() {
		Map<String, String[]> titles = new HashMap<>();
		titles.put("Units", new String[] {"NAME", "CATEGORY"});
		titles.put("Elevators", new String[] {"NAME"});
		return titles;
	}

	Manager load(IMap backend) {
		// A one-element array, so the lambda can set it.
		final boolean[] done = {false};
		manager = new Manager(backend);
		manager.m_delegate = delegate;
		manager.initializeAsync(new DirFolder(s_venue), Titles(), () -> done[0] = true);
		// One idle suffices: background work already ran inline, and its completion waits on the
		// main looper.
		idle();
		// Stops the test here if the completion callback did not run.
		assertTrue(done[0]);
		return manager;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	int feature(String title) {
		// Takes the first index when a title names several features.
		return manager.getFeatureNames().get(title).get(0);
	}

	/**
	 * Camera on the venue's middle, north up.
	 */
	void camera(float zoom) {
		imap.setCameraPosition(new IndoorCameraPosition(new Mathe.IndoorLatLng(52.5003, 13.4005), zoom, 0, 0), false);
		idle();
	}

	/**
	 * Screen point of a place, for a north-up camera.
	 */
	PointF screen(double lat, double lon) {
		IndoorCameraPosition cp = imap.getCameraPosition();
		Mathe.MapPoint c = new Mathe.MapPoint(0), p = new Mathe.MapPoint(0);
		Mathe.MapPointFromLatLng(cp.target, c);
		Mathe.MapPointFromLatLng(lat, lon, p);
		double s = IndoorMap.Zoom2Scale_(cp.zoom);
		// Pixels are the map-point offset from the camera target times Zoom2Scale_, added to the
		// view centre; no rotation is applied. For example, a place 0.0001 degree east of the
		// target is 74.5654 map points east, so it lies 74.5654 × scale pixels right of centre.
		return new PointF((float)(map.getWidth() * .5 + (p.x - c.x) * s), (float)(map.getHeight() * .5 + (p.y - c.y) * s));
	}

	void touch(int action, PointF p) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event at p whose down time and event time are both now.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
	}

	/**
	 * Marker views showing now.
	 */
	List<MyAnnotationView> shown() {
		// Child 1 of the map holds the marker views. Hidden ones are skipped, so labels outside
		// their zoom range and dropped pins do not count.
		ViewGroup parent = (ViewGroup)map.getChildAt(1);
		List<MyAnnotationView> ret = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i).getVisibility() == View.VISIBLE)
				ret.add((MyAnnotationView)parent.getChildAt(i));
		return ret;
	}

	int arrowViews() {
		// Child 3 holds the arrow views, which are counted whatever their visibility.
		return ((ViewGroup)map.getChildAt(3)).getChildCount();
	}
}
