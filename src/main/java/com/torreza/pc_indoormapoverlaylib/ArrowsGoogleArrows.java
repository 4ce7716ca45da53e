package com.torreza.pc_indoormapoverlaylib;

/**
 * IArrows for the Google backend, which draws no arrows: there is nothing to remove.
 */
public final class ArrowsGoogleArrows implements IArrows {
	/**
	 * Empty on purpose, so calling it any number of times has no effect.
	 */
	@Override
	public final void remove() {}
}
