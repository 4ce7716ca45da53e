package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' PolylineOptions; each setter returns this.
 */
public final class PolylineOptions {
	final List<LatLng> m_points = new ArrayList<>();
	float m_zIndex;
	int m_color = 0xff000000;
	float m_width = 10;

	public PolylineOptions zIndex(float zIndex) {m_zIndex = zIndex; return this;}
	public PolylineOptions color(int color) {m_color = color; return this;}
	public PolylineOptions width(float width) {m_width = width; return this;}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points)
			m_points.add(p);
		return this;
	}
}
