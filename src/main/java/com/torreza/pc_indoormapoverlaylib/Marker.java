/*
 * Holds one marker's data for IndoorMap: position, pin, title and subtitle, visibility flags, and
 * a minimum and maximum zoom level, with its z value kept by MyZOrdered. remove asks the owning
 * map to take it out.
 */
package com.torreza.pc_indoormapoverlaylib;

public class Marker extends MyZOrdered {
	Mathe.MapPoint m_coord = new Mathe.MapPoint(0);
	Manager.PinInfo m_pinInfo;
	String m_title;
	String m_subtitle;
	boolean m_alwaysVisible;
	float m_minZoomLevel;
	float m_maxZoomLevel;
	boolean m_hidden;
	

	
	/**
	 * The coordinate is written into the marker's own m_coord through set instead of being stored
	 * by reference, and m_hidden stays false.
	 */
	Marker(IndoorMap mapView, float zOrder, Mathe.MapPoint coord, Manager.PinInfo pi, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel) {
		super(zOrder);
		m_mapView = mapView;
		m_coord.set(coord);
		m_pinInfo = pi;
		m_title = title;
		m_subtitle = subtitle;
		m_alwaysVisible = alwaysVisible;
		m_minZoomLevel = minZoomLevel;
		m_maxZoomLevel = maxZoomLevel;
	}
	
	public final void remove() {
		m_mapView.removeAnnotation(this);
	}
	
	private IndoorMap m_mapView;

	
}
