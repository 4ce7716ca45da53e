package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.RelativeLayout;

/**
 * Holds a marker's pin image (child 0) and, while open, its callout. The map anchor lies
 * m_width2, m_height2 from the view's top-left corner.
 */
final class MyAnnotationView extends RelativeLayout {
	float m_width2, m_height2;
	private final PointF m_c = new PointF();
	private final PointF m_center = new PointF();

	MyAnnotationView(Context context, float width2, float height2) {
		super(context);
		m_width2 = width2;
		m_height2 = height2;
	}

	/**
	 * c is the anchor in view pixels before the gesture matrix resm; it is copied.
	 */
	void update(PointF c, Matrix resm) {
		m_c.set(c);
		update(resm);
	}

	/**
	 * Reuses the anchor from the last update(c, resm); call it after every gesture change.
	 */
	void update(Matrix resm) {
		Mathe.Transform(resm, m_c, m_center);
		// Subtracting the offset keeps the anchor, not the top-left corner, on the map point.
		setX(m_center.x - m_width2);
		setY(m_center.y - m_height2);
	}

	/**
	 * The anchor's screen position.
	 */
	PointF getCenter() {return m_center;}
}
