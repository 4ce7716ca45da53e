package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class PhotosGalleryAdapter extends AbstractGalleryAdapter {
	public static final String TAG = PhotosGalleryAdapter.class.getName();

	private PhotosHelper helper;
	private BitmapDrawable lockIcon;

	public PhotosGalleryAdapter(Activity activity, PhotosHelper photosHelper) {
		super(activity);
		helper = photosHelper;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// position must be a valid index into items; the row is read before any view is created or
		// reused.
		final DataRow dataRow = items.get(position);
		GalleryViewHolder holder;

		if (view == null) {
			// Need to create a new ViewHolder and get fresh Views
			holder = new GalleryViewHolder();
			LayoutInflater inflater = LayoutInflater.from(App.get());
			view = inflater.inflate(R.layout.gallery_image_item, parent, false);

			holder.rootView = (RelativeLayout) view;
			holder.image = (ImageView) view.findViewById(R.id.image);

			// The holder is stored on the view so a recycled view can skip the findViewById
			// lookups.
			view.setTag(holder);
		} else {
			// View has been re-used so load the ViewHolder object
			holder = (GalleryViewHolder) view.getTag();
			// A locked item's overlay and lock icon, added after the image, go with that item.
			holder.rootView.removeViews(1, holder.rootView.getChildCount() - 1);
		}

		// Check if the item is locked
		if (helper.isLocked(dataRow)) {
			// Locked items get a dark overlay with a lock icon
			makeLockedView(holder, dataRow);
		} else {
			// Normal unlocked item
			String imgUrl = UrlUtils.getDetailImageUrl(dataRow);

			// Unlocked images are fitted whole with fitCenter, while locked ones are
			// center-cropped behind the overlay.
			Glide.with(activity)
					.load(imgUrl)
					.fitCenter()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new GlideDrawableImageViewTarget(holder.image) {
						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
							super.onResourceReady(resource, animation);
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
						}
					});
		}

		return view;
	}

	// Create a new locked image
	private void makeLockedView(GalleryViewHolder holder, DataRow dataRow) {
		String imgUrl = UrlUtils.getDetailImageUrl(dataRow);

		// Start loading the image shown behind the overlay
		Glide.with(activity)
				.load(imgUrl)
				.asBitmap()
				.centerCrop()
				.error(R.drawable.default_image)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.image);

		// Create black background
		ShapeDrawable oShape = new ShapeDrawable(new RectShape());
		oShape.getPaint().setColor(Color.BLACK);
		// An alpha of 245 out of 255 leaves the image behind only faintly visible, about 4 percent
		// through.
		oShape.setAlpha(245);

		RelativeLayout bgLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rParams.setMargins(0, 0, 0, 0);
		bgLayout.setLayoutParams(rParams);
		bgLayout.setBackground(oShape);
		holder.rootView.addView(bgLayout);

		// Create Lock Icon
		ImageView lockImage = new ImageView(activity);
		// These sizes are raw pixels, not dp, so the icon's size on screen changes with display
		// density.
		RelativeLayout.LayoutParams relParms = new RelativeLayout.LayoutParams(125, 250);
		relParms.addRule(RelativeLayout.CENTER_IN_PARENT);
		lockImage.setLayoutParams(relParms);

		// Load Icon
		if (lockIcon == null) {
			// The lock drawable is loaded once per adapter and then shared by every locked cell.
			lockIcon = (BitmapDrawable) App.get().getResources().getDrawable(R.drawable.lock);
		}

		lockImage.setImageDrawable(lockIcon);

		// Add icon on top of the black background
		holder.rootView.addView(lockImage);

		// Update item caption
		dataRow.updateValue(R.string.K_CAPTION, App.get().getString(R.string.item_locked));
	}

	// The user clicked on a locked item so we need to kick off the unlock process
	void handleLockedItem(DataRow dataRow) {
		String lockType = dataRow.getValue(R.string.K_UNLOCK_METHOD);
		// A missing or empty unlock method falls back to "qr".
		if (Utils.isEmpty(lockType)) lockType = "qr";

		Intent intent = new Intent(App.get(), ContentUnlockActivity.class);

		// Populate intent to unlock this content
		populateIntent(intent, dataRow, lockType);

		// The whole row travels with the intent as well as the separate fields, so DataRow must be
		// storable as an Intent extra.
		intent.putExtra("dataRow", dataRow);
		// The result is delivered to this activity's onActivityResult with request code 214.
		activity.startActivityForResult(intent, 214);
	}

	// Get necessary data for the ContentUnlockActivity
	private void populateIntent(Intent intent, DataRow dataRow, String lockType) {
		intent.putExtra("guid", dataRow.getValue(R.string.K_GUID));
		intent.putExtra("title", dataRow.getValue(R.string.K_CAPTION));
		intent.putExtra("image", UrlUtils.getListImageUrl(dataRow));
		intent.putExtra("groupId", dataRow.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra("lockType", lockType);
		intent.putExtra("section", AppSections.PHOTOS);
	}

	@Override
	public View getCurrentView() {
		// currentView is inherited from AbstractGalleryAdapter; this method only exposes it.
		return currentView;
	}

	// The ViewHolder pattern is used to help speed up redrawing of
	// the GridView.
	private class GalleryViewHolder {
		public RelativeLayout rootView;
		public ImageView image;
	}
}
