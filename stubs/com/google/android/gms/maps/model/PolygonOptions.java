package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' PolygonOptions: the outline, its holes and the style; each
 * setter returns this.
 */
public final class PolygonOptions {
	final List<LatLng> m_points = new ArrayList<>();
	final List<List<LatLng>> m_holes = new ArrayList<>();
	float m_zIndex;
	int m_strokeColor = 0xff000000;
	int m_fillColor;
	float m_strokeWidth = 10;

	public PolygonOptions zIndex(float zIndex) {m_zIndex = zIndex; return this;}
	public PolygonOptions strokeColor(int color) {m_strokeColor = color; return this;}
	public PolygonOptions fillColor(int color) {m_fillColor = color; return this;}
	public PolygonOptions strokeWidth(float width) {m_strokeWidth = width; return this;}

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points)
			m_points.add(p);
		return this;
	}

	public PolygonOptions addHole(Iterable<LatLng> points) {
		List<LatLng> hole = new ArrayList<>();
		for (LatLng p : points)
			hole.add(p);
		m_holes.add(hole);
		return this;
	}
}
