package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Play services' Polygon: the options it was added with, on its map.
 */
public final class Polygon {
	private final GoogleMap m_map;
	private final PolygonOptions m_options;

	public Polygon(GoogleMap map, PolygonOptions options) {
		m_map = map;
		m_options = options;
	}

	public void remove() {m_map.remove(this);}
}
