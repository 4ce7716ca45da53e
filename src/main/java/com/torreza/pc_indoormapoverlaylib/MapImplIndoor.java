/*
 * Implements IMap by forwarding every call to an IndoorMap. Camera, bounds, listener and
 * zoom-level calls pass straight through. The add methods wrap what IndoorMap returns in adapter
 * handles (ArrowsMyArrows, PolylineMyPolyline, PolygonMyPolygon, MarkerMyMarker), so callers see
 * only IMap-side types.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.util.List;

public final class MapImplIndoor implements IMap {

	public MapImplIndoor(IndoorMap map) {m_map = map;}

	
	@Override
	public final void setCameraPosition(IndoorCameraPosition cp, boolean animated) {
		m_map.setCameraPosition(cp, animated);
	}

	@Override
	public final void setVisibleMapRect(Mathe.MapRect rect, boolean animated) {
		m_map.setVisibleMapRect(rect, animated);
	}

	@Override
	public final IndoorCameraPosition getCameraPosition() {
		return m_map.getCameraPosition();
	}	
	
	@Override
	public final void setOnCalloutClickListener(final OnCalloutClickListener listener) {
		m_map.setOnCalloutClickListener(listener);
	}

	@Override
	public final void setOnShortClickListener(final IMap.OnShortClickListener listener) {
		m_map.setOnShortClickListener(listener);			
	}
			
	@Override
	public final void setOnLongPressListener(final IMap.OnLongPressListener listener) {
		m_map.setOnLongPressListener(listener);
	}	


	
	@Override
	public final IArrows addArrows(float zOrder, List<Mathe.MapPoint> points) {
		// zOrder and points reach IndoorMap.addArrows unchanged.
		return new ArrowsMyArrows(m_map.addArrows(zOrder, points));
	}
		
	@Override
	public final IPolyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> coords, int z) {
		return new PolylineMyPolyline(m_map.addPolyline(options, coords, z));
	}
	
	@Override
	public final IPolygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings) {
		// The polygon is always added with 0 as the third argument to IndoorMap.addPolygon.
		return new PolygonMyPolygon(m_map.addPolygon(options, rings, 0));
	}

	@Override
	public final IMarker addMarker(float zOrder, Mathe.MapPoint coord, Manager.PinInfo pi, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, boolean immediately) {
		// All marker arguments, including immediately, reach IndoorMap.addMarker unchanged.
		return new MarkerMyMarker(m_map.addMarker(zOrder, coord, pi, title, subtitle, alwaysVisible, minZoomLevel, maxZoomLevel, immediately));	
	}

	@Override
	public void selectMarker(IMarker marker) {
		// The marker must be a MarkerMyMarker, such as one returned by addMarker; any other
		// IMarker type makes this cast throw ClassCastException.
		MarkerMyMarker mm = (MarkerMyMarker)marker;
		m_map.selectAnnotation(mm.m_marker);
	};
	
	@Override
	public final void setMapBounds(Mathe.MapRect rect) {
		m_map.setMapBounds(rect);
	}
	
	@Override
	public void setZoomLevels(Manager manager, Manager.SetZoomLevelsCallback callback) {
		m_map.setZoomLevels(manager, callback);
	};
	

	private IndoorMap m_map;
}
