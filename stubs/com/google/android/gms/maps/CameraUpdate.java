package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' CameraUpdate: a camera position, or bounds to fit with a
 * padding in pixels, which GoogleMap resolves against its size.
 */
public final class CameraUpdate {
	private static final double s_maxZoom = 21;

	private final CameraPosition m_position;
	private final LatLngBounds m_bounds;
	private final int m_padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		m_position = position;
		m_bounds = bounds;
		m_padding = padding;
	}

	/**
	 * Bounds are centred in Mercator and zoomed so that they fit the map less the padding (the
	 * zoom stays as it was while the map has no size), keeping the current tilt and bearing.
	 */
	final CameraPosition resolve(CameraPosition current, int width, int height) {
		if (m_position != null)
			return m_position;
		double x0 = (m_bounds.southwest.longitude + 180) / 360, x1 = (m_bounds.northeast.longitude + 180) / 360;
		double y0 = MercatorY(m_bounds.southwest.latitude), y1 = MercatorY(m_bounds.northeast.latitude);
		double y = (y0 + y1) * .5;
		LatLng target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x0 + x1) * 180 - 180);
		// With no size the zoom is kept, whereas the real map throws IllegalStateException.
		double zoom = current.zoom;
		if (width > 0 && height > 0) {
			double zx = Math.log(Math.max(width - 2 * m_padding, 1) / (256 * Math.abs(x1 - x0))) / Math.log(2);
			double zy = Math.log(Math.max(height - 2 * m_padding, 1) / (256 * Math.abs(y1 - y0))) / Math.log(2);
			zoom = Math.min(Math.min(zx, zy), s_maxZoom);
		}
		return new CameraPosition(target, (float)zoom, current.tilt, current.bearing);
	}

	/**
	 * Mercator y as a fraction of the world, growing to the south.
	 */
	private static double MercatorY(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
