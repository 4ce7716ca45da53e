/*
 * Wraps a Google Maps Polyline so it can be removed through the IPolyline interface.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class PolylineGooglePolyline implements IPolyline {
	private com.google.android.gms.maps.model.Polyline m_polyline;

	public PolylineGooglePolyline(com.google.android.gms.maps.model.Polyline polyline) {
		m_polyline = polyline;
	}

	@Override
	public final void remove() {
		m_polyline.remove();
	}
}
