/*
 * Holds the styling for a text label: font size, text and background colors, priority, the zoom
 * range it applies to, and horizontal and vertical padding. Every field is public and is set by
 * the constructor.
 */
package com.torreza.pc_indoormapoverlaylib;

public class TextOptions {
	public float m_fontSize;
	public int m_textColor;
	public int m_priority;
	public float m_minZoomLevel;
	public float m_maxZoomLevel;
	public int m_backgroundColor;
	public int m_paddingHorizontal;
	public int m_paddingVertical;

	public TextOptions(float fontSize, int textColor, int priority, float minZoomLevel, float maxZoomLevel, int backgroundColor, int paddingHorizontal, int paddingVertical) {
		m_fontSize = fontSize;
		m_textColor = textColor;
		m_priority = priority;
		m_minZoomLevel = minZoomLevel;
		m_maxZoomLevel = maxZoomLevel;
		m_backgroundColor = backgroundColor;
		m_paddingHorizontal = paddingHorizontal;
		m_paddingVertical = paddingVertical;
	}
}
