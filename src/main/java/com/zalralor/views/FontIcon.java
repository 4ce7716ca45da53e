package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.helpers.App;

/**
 * A TextView that draws its text with the icon font, so each character is a glyph.
 */
public class FontIcon extends TextView {

	/**
	 * Loaded once when the class is first used, so App must already be initialised by then.
	 */
	public static Typeface iconTypeface = Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf");

	/**
	 * Every constructor sets the shared typeface, so icons inflated from XML get it too.
	 */
	public FontIcon(Context context) {
		super(context);
		setTypeface(iconTypeface);
	}

	public FontIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(iconTypeface);
	}

	public FontIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(iconTypeface);
	}
}
