package com.torreza.pc_indoormapoverlaylib;

/**
 * View centre, Google zoom, tilt and bearing in degrees, as in Google's CameraPosition.
 */
public final class IndoorCameraPosition {
	public final Mathe.IndoorLatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Fields are final, but target's latitude and longitude stay writable.
	 */
	public IndoorCameraPosition(Mathe.IndoorLatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
