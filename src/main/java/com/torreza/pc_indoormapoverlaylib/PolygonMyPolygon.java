/*
 * Wraps this library's drawn Polygon overlay behind IPolygon; remove forwards to it.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class PolygonMyPolygon implements IPolygon {
	private Polygon m_polygon;

	public PolygonMyPolygon(Polygon polygon) {
		m_polygon = polygon;
	}

	@Override
	public final void remove() {
		m_polygon.remove();
	}
}
