package com.torreza.pc_indoormapoverlaylib;

/**
 * The venue folder, supplied by the caller: *.geojson layers, Routes.json, CategoryKeywords.txt.
 */
public abstract class AbstractFolder {
	/**
	 * Each returned file's getName includes its extension, as AbstractFile documents.
	 */
	public abstract AbstractFile[] listFiles();

	/**
	 * Never null: a missing file is a file whose stream is null.
	 */
	public abstract AbstractFile file(String name);
}
