package com.torreza.pc_indoormapoverlaylib;

import java.io.InputStream;

/**
 * One file of the venue folder. The stream is read whole in one read of available() bytes.
 */
public abstract class AbstractFile {
	/**
	 * Name with extension, e.g. "Units.geojson".
	 */
	public abstract String getName();

	/**
	 * Null when the file cannot be read.
	 */
	public abstract InputStream getInputStream();
}
