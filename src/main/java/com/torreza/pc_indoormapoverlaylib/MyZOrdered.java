package com.torreza.pc_indoormapoverlaylib;

/**
 * Base of everything IndoorMap sorts by z; a higher z is drawn on top. Equality stays identity.
 */
abstract class MyZOrdered implements Comparable<MyZOrdered> {
	private float m_zOrder;

	MyZOrdered(float zOrder) {m_zOrder = zOrder;}

	/**
	 * Does not re-sort; the owner marks its list unsorted.
	 */
	final void deltaZIndex(float delta) {m_zOrder += delta;}

	/**
	 * Equal z compares 0 while equals differs, so these belong in lists, not sorted sets.
	 */
	@Override
	public int compareTo(MyZOrdered o) {return Float.compare(m_zOrder, o.m_zOrder);}
}
