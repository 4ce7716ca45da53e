package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Play services' Polyline: the options it was added with, on its map.
 */
public final class Polyline {
	private final GoogleMap m_map;
	private final PolylineOptions m_options;

	public Polyline(GoogleMap map, PolylineOptions options) {
		m_map = map;
		m_options = options;
	}

	public void remove() {m_map.remove(this);}
}
