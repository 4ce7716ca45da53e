package com.torreza.pc_indoormapoverlaylib;

/**
 * Handle to a shape placed on a map; remove takes it off.
 */
public interface IArrows {
	/**
	 * ArrowsGoogleArrows does nothing here; ArrowsMyArrows forwards to Arrows.remove.
	 */
	void remove();
}
