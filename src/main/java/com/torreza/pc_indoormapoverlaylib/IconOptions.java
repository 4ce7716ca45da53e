package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;

/**
 * Icon drawn at a feature's centre: bitmap, priority and the zoom range in which it shows.
 */
public class IconOptions {
	public Bitmap m_bitmap;
	public int m_priority;
	public float m_minZoomLevel;
	public float m_maxZoomLevel;

	/**
	 * Fields are public and mutable; a change reaches every holder of this instance.
	 */
	public IconOptions(Bitmap bitmap, int priority, float minZoomLevel, float maxZoomLevel) {
		m_bitmap = bitmap;
		m_priority = priority;
		m_minZoomLevel = minZoomLevel;
		m_maxZoomLevel = maxZoomLevel;
	}
}
