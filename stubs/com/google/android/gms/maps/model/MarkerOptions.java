/*
 * The settings are held in package-visible fields that Marker reads directly for its title and
 * snippet.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' MarkerOptions; each setter returns this.
 */
public final class MarkerOptions {
	LatLng m_position;
	BitmapDescriptor m_icon;
	String m_title;
	String m_snippet;
	boolean m_draggable;

	public MarkerOptions position(LatLng position) {m_position = position; return this;}
	public MarkerOptions icon(BitmapDescriptor icon) {m_icon = icon; return this;}
	public MarkerOptions title(String title) {m_title = title; return this;}
	public MarkerOptions snippet(String snippet) {m_snippet = snippet; return this;}
	public MarkerOptions draggable(boolean draggable) {m_draggable = draggable; return this;}
}
