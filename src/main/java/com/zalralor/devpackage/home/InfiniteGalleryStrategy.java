package com.zalralor.devpackage.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.InfiniteGalleryAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Shows the home photos as an endless, swipeable full-screen gallery behind the home controls.
 */
@SuppressWarnings("deprecation")
class InfiniteGalleryStrategy implements IHomeStrategy {

	private BaseActivity activity;
	private List<DataRow> homePhotos;

	InfiniteGalleryStrategy(BaseActivity activity, List<DataRow> homePhotos) {
		this.activity = activity;
		this.homePhotos = homePhotos;
	}

	@Override
	public void init() {
		InfiniteGalleryAdapter adapter = new InfiniteGalleryAdapter(activity) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Each photo fills the gallery, one per page.
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			}
		};
		adapter.setItems(homePhotos);

		Gallery gallery = new Gallery(activity);
		gallery.setSpacing(0);
		gallery.setAdapter(adapter);
		// Starting in the middle lets the photos be swiped either way; the start is a multiple of
		// the photo count so the first photo shows first.
		int middle = Integer.MAX_VALUE / 2;
		// Needs at least one photo, since an empty list divides by zero. With 5 photos, 1073741823
		// % 5 = 3, so the start is 1073741820.
		gallery.setSelection(middle - middle % homePhotos.size());

		ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_window_container);
		// Index 0 puts the gallery under the container's other children, the home controls.
		container.addView(gallery, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
