/*
 * Wraps a Google Maps Marker as an IMarker and forwards remove to it. Equality is defined by
 * identity of the wrapped marker, and hashCode uses that marker's hash, which identical references
 * share.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class MarkerGoogleMarker implements IMarker {
	public MarkerGoogleMarker(com.google.android.gms.maps.model.Marker marker) {m_marker = marker;}
	
	@Override
	public final void remove() {m_marker.remove();}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MarkerGoogleMarker) {
			MarkerGoogleMarker mm = ((MarkerGoogleMarker)obj);
			return mm.m_marker == m_marker;
		}
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		return m_marker.hashCode();
	}
	
	public com.google.android.gms.maps.model.Marker m_marker;
}
