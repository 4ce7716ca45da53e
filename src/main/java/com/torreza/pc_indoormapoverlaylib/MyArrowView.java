package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ImageView;

/**
 * One route arrow; the bitmap's top centre (its tip) sits on the arrow head, turned by the
 * arrow's angle plus the gesture's.
 */
final class MyArrowView extends ImageView {
	private final float m_halfWidth;
	private final PointF m_c = new PointF();
	private double m_angle;

	MyArrowView(Context context, float halfWidth) {
		super(context);
		m_halfWidth = halfWidth;
		// Pivot at the top centre, so rotation turns the arrow around its tip.
		setPivotX(halfWidth);
		setPivotY(0);
	}

	/**
	 * c is the arrow head in view pixels before the gesture matrix resm, angle is in radians,
	 * clockwise; both are copied.
	 */
	void update(PointF c, double angle, Matrix resm) {
		m_c.set(c);
		m_angle = angle;
		update(resm);
	}

	void update(Matrix resm) {
		PointF p = new PointF();
		Mathe.Transform(resm, m_c, p);
		float[] v = new float[9];
		resm.getValues(v);
		setX(p.x - m_halfWidth);
		setY(p.y);
		// Adds the gesture's rotation, read from the matrix's first column, so arrows turn with
		// the map.
		setRotation((float)Math.toDegrees(m_angle + Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
	}
}
