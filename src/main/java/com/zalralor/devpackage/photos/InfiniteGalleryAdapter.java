/*
 * Builds one gallery item view per position for the infinite adapter: Glide loads the row's URL
 * into a fresh GalleryImageView as a center-cropped bitmap, cached in memory and on disk, and
 * falls back to the default image on failure.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractInfiniteBaseAdapter;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

public class InfiniteGalleryAdapter extends AbstractInfiniteBaseAdapter {
	
	public InfiniteGalleryAdapter(Activity a) {
		super(a);
	}

	@Override
	protected View makeImageView(int pos) {
		// A new view is made on every call; none is recycled.
		GalleryImageView imageView = new GalleryImageView(mActivity);
		
		DataRow item = items.get(pos);
		String thumbUrl = item.getValue(urlKey);

		Glide.with(mActivity)
				.load(thumbUrl)
				.asBitmap()
				.centerCrop()
				.error(R.drawable.default_image)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView.getImageView());
		
		return imageView;
	}
	
}
