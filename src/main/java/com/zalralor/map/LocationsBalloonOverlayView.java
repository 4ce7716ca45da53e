/*
 * Builds the info balloon for a location marker. The constructor inflates the balloon layout and
 * keeps its title, snippet and image views, and setData refills them for one marker each time it
 * is called. The image comes from the row's icon URL. When that value is empty or "0", the image
 * view is hidden rather than given a default. After the icon bitmap loads, the marker's info
 * window is shown again so the map redraws it with the icon.
 */
package com.zalralor.map;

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
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LocationsBalloonOverlayView extends FrameLayout {
	
	public static final String TAG = LocationsBalloonOverlayView.class.getName();
	
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ImageView icon;

	public LocationsBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);

		// 10 pixels at each side and balloonBottomOffset pixels below the content.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With layout as root, the inflated views become its children and v is layout itself.
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		icon  = (ImageView) v.findViewById(R.id.avatar);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
		
		
	}

	public void setData(final Marker item, final DataRow data) {
		layout.setVisibility(View.VISIBLE);
		
		String image = data.getValue(R.string.K_ICON_IMGURL);
		// An empty value and the string "0" both count as no icon, and either one hides the view.
		if(!Utils.isEmpty(image) && !image.equals("0")) {
			icon.setVisibility(View.VISIBLE);
			// This is the context given to the constructor, because layout was created with it.
			Glide.with(layout.getContext())
					.load(image)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(icon) {
					    @Override
					    protected void setResource(Bitmap resource) {
					        super.setResource(resource);
					        item.showInfoWindow();
					    }
				});
		}
		else {
			icon.setVisibility(View.GONE);
		}
		// Title and snippet are set on every call, so a marker without them hides the views rather
		// than showing the previous marker's text.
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
		
		
	}
}
