/*
 * Draws an open polyline overlay on a Canvas. The constructor copies at least two points into an
 * array, and draw transforms them with the matrix and strokes them when the color is non-zero.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

public class Polyline extends MyOverlay {
	private Mathe.MapPoint[] m_points;
	private int m_strokeColor;
	private float m_strokeWidth;

	public Polyline(IndoorMap mapView, IndoorPolylineOptions options, List<Mathe.MapPoint> points, int layer) {
		super(mapView, options.m_zIndex, layer);
		m_strokeColor = options.m_color;
		m_strokeWidth = options.m_width;
		int n = points.size();
		Assert.assertTrue(n > 1);
		// Because the points are copied into an array, later changes to the caller's list do not
		// change the drawn vertices; the point objects themselves are shared.
		m_points = new Mathe.MapPoint[n];
		points.toArray(m_points);
	}

	@Override
	final void draw(Canvas canvas, Paint paint, Mathe.MyMatrix matrix) {
		if (m_strokeColor != 0) {
			Path path = new Path();
			int n = m_points.length;
			Assert.assertTrue(n > 1);
			Mathe.MapPoint p = m_points[0];
			PointF q = matrix.transformF(p);
			path.moveTo(q.x, q.y);
			for (int i = 1; i < n; ++i) {
				p = m_points[i];
				q = matrix.transformF(p);
				path.lineTo(q.x, q.y);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(m_strokeColor);
			paint.setStrokeWidth(m_strokeWidth);
			canvas.drawPath(path, paint);
		}
	}
}
