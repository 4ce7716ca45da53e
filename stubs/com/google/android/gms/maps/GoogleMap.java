package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap (the getMap() era; the real SDK is not served).
 * It draws no tiles: it keeps its markers, shapes, camera and listeners in memory, reports camera
 * changes on the main thread, builds info windows through the adapter and shows them in the map
 * fragment's view.
 */
public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final List<Marker> m_markers = new ArrayList<>();
	private final List<Object> m_shapes = new ArrayList<>();
	private final UiSettings m_uiSettings = new UiSettings();
	private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private boolean m_myLocationEnabled;
	private FrameLayout m_view;
	private Marker m_infoWindowMarker;
	private View m_infoWindow;

	private OnCameraChangeListener m_onCameraChangeListener;
	private OnInfoWindowClickListener m_onInfoWindowClickListener;
	private OnMapClickListener m_onMapClickListener;
	private OnMapLongClickListener m_onMapLongClickListener;
	private InfoWindowAdapter m_infoWindowAdapter;

	GoogleMap() {}

	/**
	 * The map fragment's view; its size fits the camera to bounds, and each new size is a camera
	 * change, as when the real map first shows.
	 */
	final void setView(FrameLayout view) {
		m_view = view;
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if (r - l != or - ol || b - t != ob - ot)
					cameraChanged();
			}
		});
	}

	/**
	 * Only stored: this map draws no location layer, and it throws no SecurityException without
	 * location permission, as the real map does.
	 */
	public final void setMyLocationEnabled(boolean enabled) {m_myLocationEnabled = enabled;}

	public final UiSettings getUiSettings() {return m_uiSettings;}

	public final CameraPosition getCameraPosition() {return m_camera;}

	public final void moveCamera(CameraUpdate update) {
		m_camera = update.resolve(m_camera, m_view == null ? 0 : m_view.getWidth(), m_view == null ? 0 : m_view.getHeight());
		cameraChanged();
	}

	/**
	 * There is nothing to animate: the camera moves at once.
	 */
	public final void animateCamera(CameraUpdate update) {moveCamera(update);}

	private void cameraChanged() {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_onCameraChangeListener != null)
					m_onCameraChangeListener.onCameraChange(m_camera);
			}
		});
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {m_onCameraChangeListener = listener;}
	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {m_onInfoWindowClickListener = listener;}
	public final void setOnMapClickListener(OnMapClickListener listener) {m_onMapClickListener = listener;}
	public final void setOnMapLongClickListener(OnMapLongClickListener listener) {m_onMapLongClickListener = listener;}
	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {m_infoWindowAdapter = adapter;}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		m_markers.add(marker);
		return marker;
	}

	public final Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(this, options);
		m_shapes.add(polygon);
		return polygon;
	}

	public final Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		m_shapes.add(polyline);
		return polyline;
	}

	public final void clear() {
		showInfoWindow(null);
		m_markers.clear();
		m_shapes.clear();
	}

	/**
	 * Called by Marker, Polygon and Polyline.
	 */
	public final void remove(Object item) {
		if (item == m_infoWindowMarker)
			showInfoWindow(null);
		m_markers.remove(item);
		m_shapes.remove(item);
	}

	public final boolean isInfoWindowShown(Marker marker) {return marker == m_infoWindowMarker;}

	/**
	 * Builds the marker's info window through the adapter (the window, else its contents), while
	 * isInfoWindowShown still tells whether it was open, and shows it in place of any other; null
	 * closes it.
	 */
	public final void showInfoWindow(Marker marker) {
		View window = null;
		// With no adapter, or with both methods giving null, nothing shows. The real map shows its
		// default window with title and snippet.
		if (marker != null && m_infoWindowAdapter != null) {
			window = m_infoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = m_infoWindowAdapter.getInfoContents(marker);
		}
		if (m_view != null && m_infoWindow != null && m_infoWindow.getParent() == m_view)
			m_view.removeView(m_infoWindow);
		if (m_view != null && window != null && window.getParent() == null)
			m_view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		m_infoWindow = window;
		m_infoWindowMarker = marker;
	}

	/**
	 * The stand-in's way in for a user's tap on the marker with this title and then on its info
	 * window: the window shows and the listener gets the very Marker that addMarker returned.
	 * Returns false when no marker has the title.
	 */
	public final boolean clickInfoWindow(String title) {
		for (Marker marker : m_markers) {
			if (title.equals(marker.getTitle())) {
				marker.showInfoWindow();
				if (m_onInfoWindowClickListener != null)
					m_onInfoWindowClickListener.onInfoWindowClick(marker);
				return true;
			}
		}
		return false;
	}
}
