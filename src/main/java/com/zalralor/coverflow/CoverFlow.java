package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery drawn as a cover flow: the centred item faces the viewer, the others turn away and
 * recede the further they are from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	/**
	 * Rotation of an item one item-width or more from the centre, in degrees.
	 */
	private static final int MAX_ROTATION = 60;
	/**
	 * How far such an item recedes.
	 */
	private static final int MAX_DEPTH = 120;

	/**
	 * One camera serves every child; save and restore keep each child's transform from leaking
	 * into the next.
	 */
	private final Camera camera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, getChildStaticTransformation is never called and the items draw flat.
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Clearing drops whatever matrix and alpha the transformation held before.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// This is the centre of the content area. A width of 400 with padding 20 on each side
		// gives 360 / 2 + 20 = 200.
		int centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCentre = child.getLeft() + child.getWidth() / 2;
		// -1..1: how far the child sits from the centre, in child widths.
		float offset = child.getWidth() == 0 ? 0
				: Math.max(-1f, Math.min(1f, (float) (centre - childCentre) / child.getWidth()));

		Matrix matrix = t.getMatrix();
		camera.save();
		// An item half a width left of centre (offset 0.5) recedes 60 and turns 30 degrees.
		camera.translate(0, 0, MAX_DEPTH * Math.abs(offset));
		camera.rotateY(offset * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		// The rotation pivots on the child's centre: the child moves to the origin, turns, then
		// moves back.
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		// Returning true makes the Gallery apply the matrix when it draws the child.
		return true;
	}
}
