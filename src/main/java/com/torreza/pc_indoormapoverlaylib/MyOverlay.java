package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Shape drawn into one of IndoorMap's two overlay bitmaps, in ascending z order.
 */
abstract class MyOverlay extends MyZOrdered {
	private IndoorMap m_mapView;
	private int m_layer;

	MyOverlay(IndoorMap mapView, float zIndex, int layer) {
		super(zIndex);
		m_mapView = mapView;
		m_layer = layer;
	}

	/**
	 * matrix maps map points to bitmap pixels.
	 */
	abstract void draw(Canvas canvas, Paint paint, Mathe.MyMatrix matrix);

	/**
	 * Tells the map to drop it from the layer given at construction.
	 */
	void remove() {
		m_mapView.removeOverlay(this, m_layer);
	}
}
