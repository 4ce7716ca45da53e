package com.torreza.pc_indoormapoverlaylib;

/**
 * Whether a feature can be picked, and its z-index among its level's features.
 */
public class FeatureOptions {
	public boolean m_selectable;
	public int m_zIndex;

	/**
	 * Fields are public and mutable; a change reaches every holder of this instance.
	 */
	public FeatureOptions(boolean selectable, int zIndex) {
		m_selectable = selectable;
		m_zIndex = zIndex;
	}
}
