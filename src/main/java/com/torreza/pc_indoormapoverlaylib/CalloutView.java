/*
 * Draws the content bitmap once, at construction, into a white rounded bubble with a grey frame
 * and a tip pointing down, then shows it as a clickable image whose layout size is the bubble plus
 * the tip.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Clickable bubble around the given content, with its pointer at the bottom centre. It sets its
 * own layout size, which IndoorMap reads to place it.
 */
final class CalloutView extends ImageView {
	private static final int s_padding = 8;
	private static final int s_tip = 8;

	CalloutView(Context context, Bitmap content) {
		super(context);
		// Content of 100 x 40 gives a 116 x 56 bubble in a 116 x 64 bitmap; the extra s_tip rows
		// hold the pointer.
		int w = content.getWidth() + 2 * s_padding;
		int h = content.getHeight() + 2 * s_padding;
		Bitmap bm = Bitmap.createBitmap(w, h + s_tip, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(Color.WHITE);
		Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		frame.setStyle(Paint.Style.STROKE);
		frame.setColor(Color.GRAY);
		// The half-pixel inset keeps the hairline frame inside the bitmap.
		RectF rc = new RectF(.5f, .5f, w - .5f, h - .5f);
		canvas.drawRoundRect(rc, s_padding, s_padding, fill);
		canvas.drawRoundRect(rc, s_padding, s_padding, frame);
		Path tip = new Path();
		// Starting one row above the bubble's bottom lets the white fill paint over that stretch
		// of frame, and the open path's stroke then draws only the two slanted sides.
		tip.moveTo(w * .5f - s_tip, h - 1);
		tip.lineTo(w * .5f, h + s_tip - 1);
		tip.lineTo(w * .5f + s_tip, h - 1);
		canvas.drawPath(tip, fill);
		canvas.drawPath(tip, frame);
		canvas.drawBitmap(content, s_padding, s_padding, null);
		setImageBitmap(bm);
		setLayoutParams(new RelativeLayout.LayoutParams(w, h + s_tip));
		setClickable(true);
	}
}
