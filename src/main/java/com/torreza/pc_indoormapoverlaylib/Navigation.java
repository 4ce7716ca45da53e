/*
 * Builds a walking-route graph for an indoor map from a JSON dictionary and answers route queries
 * over it. The constructor reads points, polygons, the point indices each polygon offers as
 * entries, optional links per point, and per-level index ranges for points and polygons. getPath
 * matches each end either to the manager's nav points or to the polygons around its coordinate. It
 * then runs findPath on every pair of candidate points, keeps the shortest route, and has getSteps
 * split it into per-level steps. Lengths are summed in map points and converted to meters with one
 * factor taken at the first point's latitude.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONObject;

public class Navigation {
	private ArrayList<Mathe.MapPoint> m_points;
	private ArrayList<Utils.MyLineString> m_polys;
	/**
	 * Row i lists the point indices that serve as entries of polygon i, so rows line up with
	 * m_polys by index.
	 */
	private int[][] m_polyPoints;
	/**
	 * Row k holds the links out of point k, each with a target index and a distance; this stays
	 * null when the dictionary has no links.
	 */
	private MyDijkstra.Info[][] m_links;
	private double m_metersPerMapPoint = 1.0;
	/**
	 * Maps a level ordinal, stored as a string key, to a two-element [start, count] range of point
	 * indices; m_levelPolys does the same for polygon indices.
	 */
	private JSONObject m_levelCoords;
	private JSONObject m_levelPolys;

	/**
	 * Reads coordinates, polygons and polygon_points, which must all be present, and links only if
	 * present. polygon_points needs one row per polygon and links one row per point; the asserts
	 * throw otherwise.
	 */
	Navigation(JSONObject dict) {
		JSONArray arr = dict.optJSONArray("coordinates");
		m_points = Utils.ReadPoints(arr);
		m_polys = Utils.ReadLineStrings(dict.optJSONArray("polygons"));
		// Bounds are built here because contains relies on m_bounds.
		for (Utils.MyLineString s : m_polys)
			s.buildBounds();
		arr = dict.optJSONArray("polygon_points");
		int n = arr.length();
		Assert.assertEquals(n, m_polys.size());

		m_polyPoints = new int[n][];
		for (int i = 0; i < n; ++i) {
			JSONArray row = arr.optJSONArray(i);
			int m = row.length();
			int[] polyPoint = new int[m];
			m_polyPoints[i] = polyPoint;
			for (int j = 0; j < m; ++j) {
				int value = row.optInt(j);
				polyPoint[j] = value;
			}
		}

		arr = dict.optJSONArray("links");
		if (arr != null) {
			int nArr = arr.length();
			Assert.assertEquals(nArr, m_points.size());

			m_links = new MyDijkstra.Info[nArr][];
			for (int nRow = 0; nRow < nArr; ++nRow) {
				JSONArray row = arr.optJSONArray(nRow);
				int nRowLen = row.length();
				MyDijkstra.Info[] links = new MyDijkstra.Info[nRowLen];
				m_links[nRow] = links;
				for (int i = 0; i < nRowLen; ++i) {
					JSONObject obj = row.optJSONObject(i);
					// Each link object holds a target point index "i" and a distance "d".
					MyDijkstra.Info info = new MyDijkstra.Info(obj.optInt("i"), obj.optDouble("d"));
					links[i] = info;
				}
			}
		}

		// One meter per map point stays the factor when there are no points; otherwise the factor
		// at the first point's latitude is used for the whole map.
		m_metersPerMapPoint = 1.0;
		if (!m_points.isEmpty()) {
			Mathe.MapPoint mp0 = m_points.get(0);
			Mathe.IndoorLatLng ll0 = Mathe.LatLngFromMapPoint(mp0);
			m_metersPerMapPoint = Mathe.MetersPerMapPointAtLatitude(ll0.latitude);
		}

		m_levelCoords = dict.optJSONObject("level_coords");
		m_levelPolys = dict.optJSONObject("level_polys");
	}

	/**
	 * Scans the level ranges for the one holding the point index and returns its key as a number,
	 * or -1 if none does. Example: key "2" with [10, 5] covers indices 10 to 14, so index 12 gives
	 * 2 and index 15 does not match. Keys must parse as integers.
	 */
	private int getOrdinal(int indexOfPoint)
	{
		int ordinal = -1;
		for (Iterator<String> it = m_levelCoords.keys(); it.hasNext();) {
			String key = it.next();
			JSONArray arr = m_levelCoords.optJSONArray(key);
			Assert.assertEquals(arr.length(), 2);
			int start = arr.optInt(0);
			int num = arr.optInt(1);
			if (start <= indexOfPoint && indexOfPoint < start + num) {
				ordinal = Integer.parseInt(key);
				break;
			}
		}
		return ordinal;
	}

	/**
	 * Looks up the [start, count] range stored under the ordinal, writes it into startNum and
	 * returns true, asserting that the range ends within alSize. When there is no such key it
	 * returns false and leaves startNum untouched.
	 */
	private static boolean GetBoundsFor(JSONObject obj, int alSize, int ordinal, int[] startNum)
	{
		boolean res = false;
		JSONArray arr = obj.optJSONArray(String.valueOf(ordinal));
		if (arr != null) {
			Assert.assertEquals(arr.length(), 2);
			startNum[0] = arr.optInt(0);
			startNum[1] = arr.optInt(1);
			res = alSize >= startNum[0] + startNum[1];
			Assert.assertTrue(res);
			res = true;
		}
		return res;
	}

	private boolean getBoundsForPointsOrdinal(int ordinal, int[] startNum)
	{
		return GetBoundsFor(m_levelCoords, m_points.size(), ordinal, startNum);
	}

	private boolean getBoundsForPolysOrdinal(int ordinal, int[] startNum)
	{
		return GetBoundsFor(m_levelPolys, m_polys.size(), ordinal, startNum);
	}

	/**
	 * Appends, in ascending order, the indices of the ordinal's polygons that contain p. If none
	 * does, it appends only the polygon whose edges are nearest p by squared distance. Nothing is
	 * added when the ordinal has no polygon range. The ascending order is what Intersect_ relies
	 * on.
	 */
	void getNearestRects(Mathe.MapPoint p, int ordinal, List<Integer> ret) {
		int[] startNum = new int[2];
		if (getBoundsForPolysOrdinal(ordinal, startNum)) {
			Assert.assertEquals(m_polyPoints.length, m_polys.size());
			int start = startNum[0];
			int num = startNum[1];
			int i;
			for (i = start; i < start + num; ++i) {
				if (m_polys.get(i).contains(p))
					ret.add(i);
			}
			if (ret.isEmpty()) {
				int bestIndex = -1;
				double d2Best = Double.MAX_VALUE;
				for (i = start; i < start + num; ++i) {
					double d2 = m_polys.get(i).dist2Point(p);
					if (d2 < d2Best) {
						bestIndex = i;
						d2Best = d2;
					}
				}
				// bestIndex stays -1 when the range is empty or every distance is
				// Double.MAX_VALUE, which dist2Point returns for polygons with fewer than two
				// points.
				if (bestIndex != -1)
					ret.add(bestIndex);
			}
		}
	}

	// Walks both sorted lists in step; true if they share an element.
	static boolean Intersect_(List<Integer> v1, List<Integer> v2)
	{
		int n1 = v1.size();
		int n2 = v2.size();
		int i1 = 0, i2 = 0;
		for (;; ) {
			if (i1 == n1)
				return false;
			if (i2 == n2)
				return false;
			int val1 = v1.get(i1);
			int val2 = v2.get(i2);
			if (val1 == val2)
				return true;
			// Advance the side holding the smaller value. Example: [1,4,7] against [2,4]: 1<2
			// moves the first list, 4>2 moves the second, then 4 equals 4.
			if (val1 < val2)
				++i1;
			else
				++i2;
		}
	}

	/**
	 * Fills path with point indices from MyDijkstra.Calc and returns the sum of straight distances
	 * between consecutive points, in map points. Double.MAX_VALUE marks no path; a path of fewer
	 * than two points has length 0.
	 */
	private double findPath(int from, int to, List<Integer> path) {
		int n = m_points.size();
		Assert.assertTrue(from < n);
		Assert.assertTrue(to < n);
		double len;
		if (!MyDijkstra.Calc(m_links, from, to, path))
			len = Double.MAX_VALUE;
		else {
			int ps = path.size();
			if (ps < 2)
				len = 0;
			else {
				len = 0;
				for (int i = 0; i < ps - 1; ++i)
					len += Math.sqrt(Mathe.Dist2(m_points.get(path.get(i)), m_points.get(path.get(i + 1))));
			}
		}
		return len;
	}

	/**
	 * Cuts the route into one step per level. Each time a path point's level differs from the last
	 * one, the points gathered so far become a step tagged with the old level. Its instruction
	 * names the new level, through the start feature if no path point has been passed yet,
	 * otherwise through the last waypoint. Example: start on level 0 and path levels 0,0,1 give
	 * [start,p0,p1] on level 0, then [p2,end] on level 1. A point outside every range yields -1
	 * and so starts a step.
	 */
	public void getSteps(Manager man, List<Integer> ipath, Manager.Location from, Manager.Location to, List<Manager.IndoorMapStep> steps) {
		String instr;
		int lastOrdinal = from.m_coord3D.m_ordinal;

		List<Mathe.MapPoint> pointsVec = new ArrayList<Mathe.MapPoint>();
		pointsVec.add(from.m_coord3D.m_coordinate);
		int j = 0;
		int lastIndex = -1;
		for (int index : ipath) {
			int ordinal = getOrdinal(index);
			if (ordinal != lastOrdinal) {
				if (j == 0)
					instr = man.instructionForOrdinalAndFeatureIndex(ordinal, from.m_featureIndex);
				else
					instr = man.instructionForOrdinalAndWaypoint(ordinal, lastIndex);
				ArrayList<Mathe.MapPoint> polyline = new ArrayList<Mathe.MapPoint>(pointsVec);
				Manager.IndoorMapStep step = new Manager.IndoorMapStep(instr, polyline, lastOrdinal);
				steps.add(step);

				lastOrdinal = ordinal;
				// The point that switched levels is added after the clear, so it opens the next
				// step and is not repeated in the previous one.
				pointsVec.clear();
			}
			pointsVec.add(m_points.get(index));
			lastIndex = index;
			++j;
		}
		// A level change between the last path point and the destination gets its own step before
		// the final one.
		if (to.m_coord3D.m_ordinal != lastOrdinal) {
			if (j == 0)
				instr = man.instructionForOrdinalAndFeatureIndex(to.m_coord3D.m_ordinal, from.m_featureIndex);
			else
				instr = man.instructionForOrdinalAndWaypoint(to.m_coord3D.m_ordinal, lastIndex);
			ArrayList<Mathe.MapPoint> polyline = new ArrayList<Mathe.MapPoint>(pointsVec);
			Manager.IndoorMapStep step = new Manager.IndoorMapStep(instr, polyline, lastOrdinal);
			steps.add(step);

			pointsVec.clear();
		}

		// The final step always ends at the destination and is tagged with its level.
		pointsVec.add(to.m_coord3D.m_coordinate);
		String[] destTitles = new String[2];
		man.getTitleForLocation(to, destTitles);
		ArrayList<Mathe.MapPoint> polyline = new ArrayList<Mathe.MapPoint>(pointsVec);
		instr = String.format("Follow the route to %1$s", destTitles[0]);
		Manager.IndoorMapStep step = new Manager.IndoorMapStep(instr, polyline, to.m_coord3D.m_ordinal);
		steps.add(step);
	}

	/**
	 * Returns the route as 3D coordinates and writes its length in meters to lenRet[0]. On a map
	 * with no points, or with no route between the ends, it returns null and writes -1.
	 */
	public List<Coordinate3D> getPath(Manager man, Manager.Location from, Manager.Location to, double[] lenRet, List<Manager.IndoorMapStep> outSteps) {
		ArrayList<Coordinate3D> rl;

		if (m_points.isEmpty()) {
			lenRet[0] = -1.0;
			rl = null;
		}
		else {
			double bestLen = Double.MAX_VALUE;
			// A non-null set from the manager gives an end's graph points directly. A null set
			// means that end is matched through the polygons around its coordinate, and addition
			// counts such ends so rl can also hold their raw coordinates.
			Set<Integer> aFrom = man.getNavPoints(from);
			Set<Integer> aTo = man.getNavPoints(to);
			HashSet<Integer> byCoordFrom = new HashSet<Integer>();
			HashSet<Integer> byCoordTo = new HashSet<Integer>();
			ArrayList<Integer> byRectsFrom = new ArrayList<Integer>();
			ArrayList<Integer> byRectsTo = new ArrayList<Integer>();
			int addition = 0;
			// pt0 and ptN are read only for ends matched by coordinate.
			Mathe.MapPoint pt0 = new Mathe.MapPoint(0.0, 0.0);
			Mathe.MapPoint ptN = new Mathe.MapPoint(0.0, 0.0);
			if (aFrom != null)
				byCoordFrom.addAll(aFrom);
			else {
				++addition;
				pt0 = from.m_coord3D.m_coordinate;
				getNearestRects(pt0, from.m_coord3D.m_ordinal, byRectsFrom);
			}
			if (aTo != null) {
				byCoordTo.addAll(aTo);
			}
			else {
				++addition;
				ptN = to.m_coord3D.m_coordinate;
				getNearestRects(ptN, to.m_coord3D.m_ordinal, byRectsTo);
			}
			// Both lists are non-empty only for ends matched by coordinate, so a shared polygon
			// makes the straight line between the two coordinates the route. This branch adds no
			// steps to outSteps.
			if (Intersect_(byRectsFrom, byRectsTo)) {
				lenRet[0] = Math.sqrt(Mathe.Dist2(pt0, ptN)) * m_metersPerMapPoint;
				rl = new ArrayList<Coordinate3D>(2);
				rl.add(from.m_coord3D);
				rl.add(to.m_coord3D);
			}
			else {
				// The entry points of each matched polygon become candidate graph ends.
				for (int ri : byRectsFrom) {
					int[] v = m_polyPoints[ri];
					for (int i : v)
						byCoordFrom.add(i);
				}
				for (int ri : byRectsTo) {
					int[] v = m_polyPoints[ri];
					for (int i : v)
						byCoordTo.add(i);
				}
				ArrayList<Integer> path = new ArrayList<Integer>();
				ArrayList<Integer> bestPath = null;
				// Every from/to pair gets its own path search. The straight legs from a raw
				// coordinate to the first or last graph point are added before lengths are
				// compared.
				for (int it : byCoordFrom) {
					for (int jt : byCoordTo) {
						path.clear();
						double len = findPath(it, jt, path);
						if (len != Double.MAX_VALUE) {
							Assert.assertEquals((int) path.get(0), it);
							Assert.assertEquals((int) path.get(path.size() - 1), jt);
							if (aFrom == null) {
								len += Math.sqrt(Mathe.Dist2(pt0, m_points.get(it)));
							}
							if (aTo == null) {
								len += Math.sqrt(Mathe.Dist2(ptN, m_points.get(jt)));
							}
							if (len < bestLen) {
								bestLen = len;
								bestPath = new ArrayList<Integer>(path);
							}
						}
					}
				}
				// bestPath stays null if no pair connects: no route, as on a map with no points.
				if (bestPath == null) {
					lenRet[0] = -1.0;
					return null;
				}
				getSteps(man, bestPath, from, to, outSteps);
				// bestLen is in map points and is converted to meters only here.
				lenRet[0] = m_metersPerMapPoint * bestLen;
				rl = new ArrayList<Coordinate3D>(bestPath.size() + addition);
				if (aFrom == null)
					rl.add(from.m_coord3D);
				// Graph points take their level from the point ranges; the ends keep their own
				// Coordinate3D.
				for (int i : bestPath) {
					Mathe.MapPoint mp = m_points.get(i);
					rl.add(new Coordinate3D(mp, getOrdinal(i)));
				}
				if (aTo == null)
					rl.add(to.m_coord3D);
			}
		}
		return rl;
	}
}
