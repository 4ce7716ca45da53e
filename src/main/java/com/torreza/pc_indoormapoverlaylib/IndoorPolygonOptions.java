/*
 * Fluent builder for polygon style. Each setter stores one value and returns this for chaining;
 * defaults are z index 0, black fill and stroke, and stroke width 1.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Color;

public class IndoorPolygonOptions {
	public IndoorPolygonOptions() {}
	public IndoorPolygonOptions zIndex(float zIndex_) {m_zIndex = zIndex_; return this;}
	public IndoorPolygonOptions fillColor(int fillColor_) {m_fillColor = fillColor_; return this;}
	public IndoorPolygonOptions strokeColor(int strokeColor_) {m_strokeColor = strokeColor_; return this;}
	public IndoorPolygonOptions strokeWidth(float strokeWidth_) {m_strokeWidth = strokeWidth_; return this;}
	
	public float m_zIndex = 0;
	public int m_fillColor = Color.BLACK, m_strokeColor = Color.BLACK;
	public float m_strokeWidth = 1;
}
