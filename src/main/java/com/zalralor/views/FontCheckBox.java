/*
 * CheckBox that sets its label typeface from a bundled font asset. Only the two XML-inflation
 * constructors exist, so it is built from layouts or with an AttributeSet.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox whose label uses the app's Roboto Light font.
 */
public class FontCheckBox extends CheckBox {

	public FontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FontCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// A new Typeface is created from the asset for every box, unlike FontIcon, which shares
		// one static typeface.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
	}
}
