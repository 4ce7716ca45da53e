/*
 * Wraps a Google Maps Polygon so it can be removed through the IPolygon interface.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class PolygonGooglePolygon implements IPolygon {
	private com.google.android.gms.maps.model.Polygon m_polygon;

	public PolygonGooglePolygon(com.google.android.gms.maps.model.Polygon polygon) {
		m_polygon = polygon;
	}

	@Override
	public final void remove() {
		m_polygon.remove();
	}
}
