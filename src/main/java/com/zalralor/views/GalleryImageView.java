package com.zalralor.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * One cell of an image gallery: a frame filling the gallery with a centre-cropped image.
 */
@SuppressWarnings("deprecation")
public class GalleryImageView extends FrameLayout {

	private ImageView imageView;

	public GalleryImageView(Context context) {
		super(context);
		// The params are Gallery's, since the gallery is this frame's parent.
		setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		imageView = new ImageView(context);
		// CENTER_CROP fills the cell, keeps the aspect ratio and cuts off what overflows.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getImageView() {
		return imageView;
	}
}
