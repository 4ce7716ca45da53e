/*
 * Adapts the IMap interface onto a Google Maps GoogleMap. Camera positions are converted field by
 * field between IndoorCameraPosition and CameraPosition. Map points become LatLng through
 * Mathe.LatLngFromMapPoint and come back through Mathe.MapPointFromLatLng. Listener setters
 * install Google callbacks that translate each event before forwarding it, and the add methods
 * build Google shapes and markers and wrap the results in the library's handle types.
 */
package com.torreza.pc_indoormapoverlaylib;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public final class MapImplGoogle implements IMap {

	public MapImplGoogle(GoogleMap googleMap) {m_googleMap = googleMap;}
	
	@Override
	public final void setCameraPosition(IndoorCameraPosition icp, boolean animated) {
		// Target, zoom, tilt and bearing are copied one to one into Google's camera type.
		CameraPosition cp = new CameraPosition(new LatLng(icp.target.latitude, icp.target.longitude), icp.zoom, icp.tilt, icp.bearing);
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
		if (animated)
			m_googleMap.animateCamera(cu);
		else
			m_googleMap.moveCamera(cu);
	}
	
	@Override
	public final void setMapBounds(Mathe.MapRect rect) {}
	
	@Override
	public final void setVisibleMapRect(Mathe.MapRect rect, boolean animated) {
		// not yet implemented
	    Assert.assertTrue(false);
	}
	
	@Override
	public final IndoorCameraPosition getCameraPosition() {
		// Reads Google's current camera and copies target, zoom, tilt and bearing into a new
		// IndoorCameraPosition.
		CameraPosition cp = m_googleMap.getCameraPosition();
		return new IndoorCameraPosition(new Mathe.IndoorLatLng(cp.target.latitude, cp.target.longitude), cp.zoom, cp.tilt, cp.bearing);
	}
	
	@Override
	public final void setOnCalloutClickListener(final IMap.OnCalloutClickListener listener) {
		// Each click builds a fresh MarkerGoogleMarker around the clicked Google marker, so
		// listeners should compare handles with equals, which checks the wrapped reference, rather
		// than with ==.
		m_googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
                public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
					listener.onCalloutClick(new MarkerGoogleMarker(marker));
                }
            }
		);
	}
		
	@Override
	public final void setOnLongPressListener(final IMap.OnLongPressListener listener) {
		m_googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng latLng) {
					// A new point is allocated for each event, so the listener may keep it after
					// the call returns.
					Mathe.MapPoint p = new Mathe.MapPoint(0);
					Mathe.MapPointFromLatLng(latLng.latitude, latLng.longitude, p);
					listener.onLongPress(p);
				}
			}
		);
	}	
	
	@Override
	public final void setOnShortClickListener(final IMap.OnShortClickListener listener) {
		m_googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					Mathe.MapPoint p = new Mathe.MapPoint(0);
					Mathe.MapPointFromLatLng(latLng.latitude, latLng.longitude, p);
					listener.onShortClick(p);
				}
			}
		);
	}	
	
	
	
	
	@Override
	public final IArrows addArrows(float zOrder, List<Mathe.MapPoint> points) {
		return new ArrowsGoogleArrows();
	}


	
	@Override
	public final IPolyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> points, int z) {
		// One IndoorLatLng serves as scratch for every point; each result goes into a new LatLng
		// before the next conversion overwrites it.
		Mathe.IndoorLatLng ll = new Mathe.IndoorLatLng(0);
		ArrayList<LatLng> coords = new ArrayList<LatLng>(points.size());
        for (Mathe.MapPoint p : points) {
        	Mathe.LatLngFromMapPoint(p, ll);
            coords.add(new LatLng(ll.latitude, ll.longitude));
		}
	    PolylineOptions options1 = new PolylineOptions();
	    // Only the z index, color and width are taken from options.
	    options1.zIndex(options.m_zIndex).color(options.m_color).width(options.m_width);
        options1.addAll(coords);

	    return new PolylineGooglePolyline(m_googleMap.addPolyline(options1));
	}

	@Override
	public final IPolygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings) {
		int n = rings.size();
		// An empty ring list yields null, so callers must check the returned polygon.
		if (n == 0)
			return null;
		
		// Ring 0 becomes the outer boundary; every later ring is added below as a hole.
		Utils.MyLineString r0 = rings.get(0);
		List<Mathe.MapPoint> points0 = r0.m_points;
		Mathe.IndoorLatLng ll = new Mathe.IndoorLatLng(0);
		ArrayList<LatLng> coords = new ArrayList<LatLng>(points0.size());
		for (Mathe.MapPoint p : points0) {
        	Mathe.LatLngFromMapPoint(p, ll);
            coords.add(new LatLng(ll.latitude, ll.longitude));
		}
	    PolygonOptions options1 = new PolygonOptions();
	    options1.zIndex(options.m_zIndex).strokeColor(options.m_strokeColor).fillColor(options.m_fillColor).strokeWidth(options.m_strokeWidth);
        options1.addAll(coords);
        
        // Holes reuse the same scratch ll, each converted point being placed in a new LatLng
        // before the next conversion.
        for (int i = 1; i < n; i++) {
    		List<Mathe.MapPoint> pointsi = rings.get(i).m_points;
    		ArrayList<LatLng> hole = new ArrayList<LatLng>(pointsi.size());
    		for (Mathe.MapPoint p : pointsi) {
            	Mathe.LatLngFromMapPoint(p, ll);
                hole.add(new LatLng(ll.latitude, ll.longitude));
    		}
    		options1.addHole(hole);
        }
	    return new PolygonGooglePolygon(m_googleMap.addPolygon(options1));
	}

	@Override
	public final IMarker addMarker(float zOrder, Mathe.MapPoint coord, Manager.PinInfo pinInfo, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, boolean immediately) {
		MarkerOptions markerOptions = new MarkerOptions();
		// The marker is built from the converted position, the pin bitmap as its icon, and the
		// title.
		Mathe.IndoorLatLng ll = Mathe.LatLngFromMapPoint(coord);
		markerOptions.position(new LatLng(ll.latitude, ll.longitude)).icon(BitmapDescriptorFactory.fromBitmap(pinInfo.m_bitmap)).title(title);		
		return new MarkerGoogleMarker(m_googleMap.addMarker(markerOptions));
	}

	@Override
	public void selectMarker(IMarker marker) {
		MarkerGoogleMarker marker1 = (MarkerGoogleMarker)marker;
	}

	@Override
	public void setZoomLevels(com.torreza.pc_indoormapoverlaylib.Manager manager, Manager.SetZoomLevelsCallback callback) {
		// not needed
	};


	private GoogleMap m_googleMap;
}
