package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The home grid image; its users size it to the image's aspect ratio at the full device width.
 */
public class ScaledImageView extends ImageView {

	/**
	 * Behaves exactly as an ImageView; only the inflater's constructors exist.
	 */
	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
