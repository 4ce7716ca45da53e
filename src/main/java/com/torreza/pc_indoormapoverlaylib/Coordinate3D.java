/*
 * Pairs a map point with an integer ordinal. The int constructor ignores its argument and starts
 * from MapPoint(0), and both set methods write into the existing m_coordinate.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class Coordinate3D {
	public Coordinate3D(int dummy) {m_coordinate = new Mathe.MapPoint(0);}
	public Coordinate3D(Mathe.MapPoint coordinate, int ordinal) {
		m_coordinate = new Mathe.MapPoint(coordinate);
		m_ordinal = ordinal;
	}
	public void set(Mathe.MapPoint coordinate, int ordinal) {
		m_coordinate.set(coordinate);
		m_ordinal = ordinal;
	}
	public void set(Coordinate3D rhs) {
		set(rhs.m_coordinate, rhs.m_ordinal);
	}
	
	public Mathe.MapPoint m_coordinate;
	public int m_ordinal;
}
