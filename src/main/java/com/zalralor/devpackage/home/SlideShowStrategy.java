/*
 * Runs an endless photo slide show behind the home controls. init() inserts a full-screen image
 * view, then shows the first photo at once; the showSlide runnable loads the photo at current,
 * advances the index and reposts itself on that view. homePhotos must hold at least one photo,
 * since get and % use its size.
 */
package com.zalralor.devpackage.home;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Shows the home photos one after another behind the home controls, fading to the next photo every
 * few seconds and starting over after the last.
 */
class SlideShowStrategy implements IHomeStrategy {

	/**
	 * Delay in milliseconds, as postDelayed expects, between one photo load and the next.
	 */
	private static final int SLIDE_DURATION = 5000;

	private BaseActivity activity;
	private List<DataRow> homePhotos;
	private ImageView slide;
	/**
	 * Index of the next photo to show.
	 */
	private int current;

	SlideShowStrategy(BaseActivity activity, List<DataRow> homePhotos) {
		this.activity = activity;
		this.homePhotos = homePhotos;
	}

	@Override
	public void init() {
		slide = new ImageView(activity);
		slide.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_window_container);
		// Index 0 puts the slide first among the container's children, so it is drawn beneath
		// them.
		container.addView(slide, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		showSlide.run();
	}

	private Runnable showSlide = new Runnable() {
		@Override
		public void run() {
			// The show ends with the activity.
			if (activity.isFinishing())
				return;

			DataRow photo = homePhotos.get(current);
			// Wraps after the last photo: with three photos, current goes 0, 1, 2, 0.
			current = (current + 1) % homePhotos.size();

			Glide.with(activity)
					.load(photo.getValue(HomeModel.IMG))
					.error(R.drawable.default_image)
					.crossFade()
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(slide);

			// Posting on the view keeps each step on the UI thread; the chain stops only at the
			// finishing check.
			slide.postDelayed(this, SLIDE_DURATION);
		}
	};
}
