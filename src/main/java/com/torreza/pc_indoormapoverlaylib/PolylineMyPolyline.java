/*
 * Wraps this library's drawn Polyline overlay behind IPolyline; remove forwards to it.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class PolylineMyPolyline implements IPolyline {
	private Polyline m_polyline;

	public PolylineMyPolyline(Polyline polyline) {
		m_polyline = polyline;
	}

	@Override
	public final void remove() {
		m_polyline.remove();
	}
}
