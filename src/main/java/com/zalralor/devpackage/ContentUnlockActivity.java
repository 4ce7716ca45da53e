/*
 * Builds the locked-item screen on the shared plain layout: the item's image above a fixed
 * "locked" label.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * Shows the locked item (extras "title" and "image") as locked. Nothing here unlocks it: the
 * screen always returns RESULT_CANCELED to its caller.
 */
public class ContentUnlockActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so leaving the screen by any route (back, or the toolbar) still reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar();

		ImageView image = (ImageView) findViewById(R.id.plain_image);
		image.setVisibility(View.VISIBLE);
		// Missing extras, or a missing "image", load a null model, and Glide then shows
		// default_image. ALL keeps both the source and the fitted image on disk.
		Glide.with(this)
				.load(extras == null ? null : extras.getString("image"))
				.error(R.drawable.default_image)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(image);

		TextView text = (TextView) findViewById(R.id.plain_text);
		text.setVisibility(View.VISIBLE);
		ViewBuilder.titleText(text, getString(R.string.item_locked));
	}
}
