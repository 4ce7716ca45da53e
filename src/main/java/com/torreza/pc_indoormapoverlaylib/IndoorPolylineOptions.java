/*
 * Fluent polyline style builder whose setters return this; defaults are z index 0, black color and
 * width 1.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Color;

public class IndoorPolylineOptions {
	public IndoorPolylineOptions zIndex(float zIndex_) {m_zIndex = zIndex_; return this;}
	public IndoorPolylineOptions color(int color_) {m_color = color_; return this;}
	public IndoorPolylineOptions width(float width_) {m_width = width_; return this;}
	
	public float m_zIndex = 0;
	public int m_color = Color.BLACK;
	public float m_width = 1;
}
