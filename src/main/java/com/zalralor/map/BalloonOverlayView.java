/*
 * Builds the info balloon shown for a map marker. The constructor inflates the balloon layout once
 * into an inner LinearLayout and keeps handles to its title, snippet and avatar views. setData
 * then fills those views for one marker and its DataRow each time it is called. The same view is
 * reused for every marker, so each branch of setData sets visibility, image and click listener
 * explicitly, and nothing from the previous marker lingers. When the avatar bitmap arrives later,
 * the marker's info window is shown again so the map redraws it with the image.
 */
package com.zalralor.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.app_57379.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class BalloonOverlayView extends FrameLayout {
	
	public static final String TAG = BalloonOverlayView.class.getName();
	
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ImageView avatar;
	private Activity activity;

	public BalloonOverlayView(Activity activity, int balloonBottomOffset) {
		super(activity);

		this.activity = activity;
		
		// 10 pixels of padding on each side; balloonBottomOffset below lifts the content by that
		// many pixels.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(activity);
		layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing layout as the root attaches the inflated content to it, so v is layout itself
		// and the lookups below search its children.
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		avatar  = (ImageView) v.findViewById(R.id.avatar);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);

	}

	/**
	 * Call once per marker shown, after construction. item supplies title and snippet; data
	 * supplies the profile image URL, device id and nickname.
	 */
	public void setData(final Marker item, final DataRow data) {
		layout.setVisibility(View.VISIBLE);
		
		if (!Utils.isEmpty(item.getTitle())) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} 
		else {
			title.setVisibility(View.GONE);
		}
		
		if (!Utils.isEmpty(item.getSnippet())) {
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		} 
		else {
			snippet.setVisibility(View.GONE);
		}
		
		// With no profile image the avatar shows the default image and opens nothing.
		String imageUrl = data.getValue(R.string.K_PROFILE_IMAGE);
		if(!Utils.isEmpty(imageUrl)) {
			
			// A map info window is drawn from a snapshot of its view, so showInfoWindow is called
			// again once the bitmap is set, or the balloon would keep showing the image from
			// before the load.
			Glide.with(activity)
					.load(imageUrl)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(avatar) {
					    @Override
					    protected void setResource(Bitmap resource) {
					        super.setResource(resource);
					        item.showInfoWindow();
					    }
				});
			avatar.setOnClickListener(new OnAvatarClickListener(activity, data.getValue(R.string.K_DEVICE_ID), data.getValue(R.string.K_NICKNAME)));
		}
		else {
			// Clearing the avatar cancels a pending load, so an earlier marker's image cannot
			// arrive later and replace the default image.
			Glide.clear(avatar);
			avatar.setImageResource(R.drawable.default_image);
			avatar.setOnClickListener(null);
		}
		
	}
}
