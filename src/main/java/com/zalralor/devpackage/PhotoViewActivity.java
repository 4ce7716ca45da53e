/*
 * Shows a single photo fitted to the shared plain layout, with the toolbar from BaseActivity.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * Shows one photo (extra "thumbnail") under its title.
 */
public class PhotoViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar();

		ImageView image = (ImageView) findViewById(R.id.plain_image);
		image.setVisibility(View.VISIBLE);
		// Without extras or a "thumbnail", Glide gets null and shows default_image. fitCenter
		// keeps the whole photo visible.
		Glide.with(this)
				.load(extras == null ? null : extras.getString("thumbnail"))
				.error(R.drawable.default_image)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(image);
	}
}
