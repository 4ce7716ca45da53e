/*
 * Common interface for the map backends MapImplGoogle and MapImplIndoor. It covers camera control,
 * click and long-press listeners that report map points, and factories that add arrows, polylines,
 * polygons and markers and return handle objects.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.util.List;

public interface IMap {
	void setCameraPosition(IndoorCameraPosition cp, boolean animated);
		
	void setVisibleMapRect(Mathe.MapRect rect, boolean animated);
	
	IndoorCameraPosition getCameraPosition();
		
	interface OnCalloutClickListener {
		void onCalloutClick(IMarker marker);
	}
	void setOnCalloutClickListener(OnCalloutClickListener listener);
		
	interface OnShortClickListener {
		void onShortClick(Mathe.MapPoint pos);
	}
	void setOnShortClickListener(OnShortClickListener listener);
	
	interface OnLongPressListener {
		void onLongPress(Mathe.MapPoint pos);
	}
	void setOnLongPressListener(OnLongPressListener listener);

	
	
	IArrows addArrows(float zOrder, List<Mathe.MapPoint> coords);
	IPolyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> coords, int z);
	/**
	 * MapImplGoogle treats the first line string as the outer ring and the rest as holes, and it
	 * returns null for an empty list.
	 */
	IPolygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> lineStrings);
	IMarker addMarker(float zOrder, Mathe.MapPoint coord, Manager.PinInfo pinInfo, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, boolean immediately);
	
	void selectMarker(IMarker marker);
	
	void setMapBounds(Mathe.MapRect mapRect);	

	// Additional functions for MyMap only:
	
	void setZoomLevels(Manager manager, Manager.SetZoomLevelsCallback callback);
}
