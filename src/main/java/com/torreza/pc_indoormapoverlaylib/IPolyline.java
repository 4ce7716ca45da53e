package com.torreza.pc_indoormapoverlaylib;

/**
 * Handle to a shape placed on a map; remove takes it off.
 */
public interface IPolyline {
	void remove();
}
