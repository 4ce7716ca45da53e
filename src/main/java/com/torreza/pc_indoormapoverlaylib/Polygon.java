/*
 * Draws a filled and outlined polygon overlay on an Android Canvas. draw transforms each ring's
 * map points with the given matrix, builds one Path of closed rings, then fills and strokes it; a
 * color of 0 skips that pass.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

public class Polygon extends MyOverlay {
	private int m_fillColor;
	private int m_strokeColor;
	private float m_strokeWidth;
	private List<Utils.MyLineString> m_rings;

	public Polygon(IndoorMap mapView, IndoorPolygonOptions options, List<Utils.MyLineString> rings, int layer) {
		super(mapView, options.m_zIndex, layer);
		m_fillColor = options.m_fillColor;
		m_strokeColor = options.m_strokeColor;
		m_strokeWidth = options.m_strokeWidth;
		m_rings = rings;
	}

	@Override
	final void draw(Canvas canvas, Paint paint, Mathe.MyMatrix matrix) {
		Path path = new Path();
		for (Utils.MyLineString ls : m_rings) {
			List<Mathe.MapPoint> points = ls.m_points;
			int n = points.size();
			Assert.assertTrue(n > 2);
			Mathe.MapPoint p = points.get(0);
			PointF q = matrix.transformF(p);
			path.moveTo(q.x, q.y);
			for (int i = 1; i < n; ++i) {
				Mathe.MapPoint p1 = points.get(i);
				q = matrix.transformF(p1);
				path.lineTo(q.x, q.y);
			}
			path.close();
		}
		// Even-odd fill so inner rings cut holes.
		path.setFillType(Path.FillType.EVEN_ODD);
		if (m_fillColor != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(m_fillColor);
			canvas.drawPath(path, paint);
		}
		if (m_strokeColor != 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(m_strokeColor);
			paint.setStrokeWidth(m_strokeWidth);
			canvas.drawPath(path, paint);
		}
	}
}
