/*
 * Builds the home screen. execute inflates the layout, sets the container background from the view
 * style, starts a HomeGalleryTask to load photos, and wires up the recent-activity, search and
 * signal360 buttons. It then loads an optional grid background image scaled to the device width,
 * and initialises the launcher with its page control. Every view lookup depends on the
 * setContentView call at the top of execute. start, stop and destroy do nothing.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.FontIcon;
import com.zalralor.views.PageControl;
import com.zalralor.views.ScaledImageView;

class HomeUserInterfaceTask extends HomeTaskAbstract {
	final static String TAG = HomeUserInterfaceTask.class.getName();
	
	private RelativeLayout windowContainer;

	HomeUserInterfaceTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		activity.setContentView(R.layout.activity_home);
		windowContainer = (RelativeLayout) activity.findViewById(R.id.home_window_container);
		
		// Only the style "coverflow", in any case, gets a plain black container. Every other style
		// uses the themed window background.
		boolean isCoverFlow = confMan.getValue(R.string.K_HOME_VIEW_STYLE)
				.equalsIgnoreCase("coverflow");

		/*
		 * In a coverflow window, the coverflow background is black.
		 */
		if(isCoverFlow){
			windowContainer.setBackgroundColor(Color.BLACK);
		} else {
			ViewBuilder.windowBackground(windowContainer);
		}
		
		// The gallery load is asynchronous, so execute carries on at once and the photos arrive
		// later through the gallery task's handler.
		IHomeTask task = new HomeGalleryTask(activity);
		task.execute();
		
		initActionControls();
		
		String url = ThemeManager.get().getBackgroundUrl(R.string.K_GRID_BG);
		final ScaledImageView gridImage = (ScaledImageView) activity.findViewById(R.id.launcher_bg);
		
		// When no grid background URL is configured, launcher_bg stays as the layout defines it.
		if(!Utils.isEmpty(url)){
			Glide.with(activity).load(url).asBitmap()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap result,
								GlideAnimation<? super Bitmap> glideAnimation) {
							int imageWidth = result.getWidth();
							int imageHeight = result.getHeight();
							// Scales the height to keep the aspect ratio at full device width. For
							// example, a 540x300 image on a 1080-wide device gives 1080/540*300 =
							// 600. Float math is used, then the result is truncated to an int.
							int newHeight = (int) (((float)Utils.getDeviceWidth()/(float)imageWidth)*(float)imageHeight);

							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridImage.getLayoutParams();
							layoutParams.height = newHeight;
							layoutParams.width = Utils.getDeviceWidth();

							gridImage.setLayoutParams(layoutParams);
							// The view is shown only once a bitmap has been delivered.
							gridImage.setVisibility(View.VISIBLE);
							gridImage.requestLayout();
							gridImage.setImageBitmap(result);
						}
					});
		}
		
		LauncherHorizontalView launcher = (LauncherHorizontalView) activity
				.findViewById(R.id.launcher);
		launcher.init();
		
		// The page control is attached after launcher.init has run.
		launcher.setPageControl((PageControl)activity.findViewById(R.id.page_control));
		
		
	}

	@Override
	public void destroy() {
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {
		
	}
	
	private void initActionControls() {
		final FontIcon activityIcon = (FontIcon) activity.findViewById(R.id.recent_activities_icon);
		activityIcon.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
		
		activity.findViewById(R.id.recent_activities_icon_layout).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.get(), RecentActivitiesListActivity.class);
		    	activity.startActivity(intent);
			}
		});

		final View searchIcon = activity.findViewById(R.id.search_icon_layout);
		searchIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.get(), SearchResultsActivity.class);
		    	activity.startActivity(intent);
			}
		});
		
		searchIcon.setVisibility(confMan.isSearchFeatureEnabled() ? View.VISIBLE : View.GONE);
		
		// The icon shows only when the activity feed is enabled and the "app_enabled" preference
		// is true. That preference counts as true when unset.
		activityIcon.setVisibility( confMan.isActivityFeedEnabled() 
										&& PreferenceManager.get().getBoolean("app_enabled", true)
										? View.VISIBLE : View.GONE);
		
		ViewGroup signal360IconLayout = (ViewGroup) activity.findViewById(R.id.signal360_container);
		// The button is added under the same condition that keeps the container visible just
		// below. So the container is visible exactly when a button was added here. SignalTask may
		// add one later when the user accepts.
		if(confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")){
			signal360IconLayout.addView(activity.getLayoutInflater().inflate(R.layout.signal360_button_layout, signal360IconLayout, false));
		}
		
		signal360IconLayout.setVisibility(!confMan.isSignal360Enabled() || !prefMan.getBoolean("accepted_signal") ? View.GONE : View.VISIBLE);
	}

}
