package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' BitmapDescriptor: the image of a marker.
 */
public final class BitmapDescriptor {
	final Bitmap m_bitmap;

	BitmapDescriptor(Bitmap bitmap) {m_bitmap = bitmap;}
}
