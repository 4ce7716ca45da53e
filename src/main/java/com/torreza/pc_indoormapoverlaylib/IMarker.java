/*
 * Handle to a map marker that callers use to remove it.
 */
package com.torreza.pc_indoormapoverlaylib;

public interface IMarker {
	void remove();
}
