/*
 * TextView whose two XML constructors both run init, which applies bold text and a themed title
 * colour.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;

/**
 * A section header: bold text in the theme's content title colour.
 */
public class HeaderTextView extends TextView {

	public HeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(Typeface.DEFAULT_BOLD);
		// The colour is read from ThemeManager once, at construction, so headers already built
		// keep it if the theme changes later.
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
	}
}
