package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Play services' Marker: the options it was added with, on its map. Equality
 * is identity; the map hands this same object to its listeners.
 */
public final class Marker {
	private final GoogleMap m_map;
	private final MarkerOptions m_options;

	public Marker(GoogleMap map, MarkerOptions options) {
		m_map = map;
		m_options = options;
	}

	public String getTitle() {return m_options.m_title;}

	public String getSnippet() {return m_options.m_snippet;}

	public void showInfoWindow() {m_map.showInfoWindow(this);}

	public boolean isInfoWindowShown() {return m_map.isInfoWindowShown(this);}

	public void remove() {m_map.remove(this);}
}
