/*
 * Wraps a library Marker as an IMarker: remove forwards to it, and two wrappers are equal exactly
 * when they hold the same Marker instance.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class MarkerMyMarker implements IMarker {
	public MarkerMyMarker(Marker marker) {m_marker = marker;}
	
	@Override
	public final void remove() {m_marker.remove();}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MarkerMyMarker) {
			MarkerMyMarker mm = ((MarkerMyMarker)obj);
			return mm.m_marker == m_marker;
		}
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		return m_marker.hashCode();
	}
	
	public Marker m_marker;
}
