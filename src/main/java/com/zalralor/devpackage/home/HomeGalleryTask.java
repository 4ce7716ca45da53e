/*
 * Loads the list of home photos in the background and then picks how to show them. execute starts
 * the request through DataAccess with an OnGalleryDataReadyListener. The listener copies the
 * returned rows into homePhotos and posts initHomeStrategy to the shared handler, so the strategy
 * is built and initialised there. With no photos, or on a load error, the activity background is
 * shown instead.
 */
package com.zalralor.devpackage.home;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class HomeGalleryTask extends HomeTaskAbstract {
	final static String TAG = HomeGalleryTask.class.getName();

	/**
	 * Holds the rows of the latest successful load and is passed as-is to whichever strategy gets
	 * built.
	 */
	private List<DataRow> homePhotos = new ArrayList<>();

	HomeGalleryTask(final BaseActivity activity) {
		super(activity);	
	}

	@Override
	public void execute() {
		L.i(TAG, "Retrieving home gallery...");
		DataAccess.newInstance().getData(confMan.getHomePicturesUrl()
				  , AppSections.HOME, new OnGalleryDataReadyListener());
	}
	
	private void initHomeStrategy() {
		int size = homePhotos.size();
		if (size > 0) {
			String type = confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default");
			IHomeStrategy homeStrategy;
			// The size check comes first, so a single photo always gets the infinite gallery. For
			// example, a slideshow style with one photo still takes this branch. "default" is
			// matched ignoring case, but the slideshow key uses an exact equals, and any other
			// style falls back to the gallery as well.
			if (type.equalsIgnoreCase("default") || size ==1 ){
				homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);
			} else if(type.equals(Keys.get(R.string.K_SLIDESHOW))) {
				homeStrategy = new SlideShowStrategy(activity, homePhotos);
			} else {
				homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);
			}
			homeStrategy.init();
		} else {
			activity.initBackground();
		}
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}
	
	private class OnGalleryDataReadyListener extends OnDataReadyAdapter {
		@Override
		public void onDataReady(Object data) {
			final HomeModel dataModel = (HomeModel) data;
			
			// The list is cleared first, so a repeated callback replaces the rows instead of
			// appending duplicates.
			homePhotos.clear();
			homePhotos.addAll(dataModel.getData());
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					initHomeStrategy();					
				}
			});
		}
		
		@Override
		public void onDataError(Exception e) {
			L.d(TAG, "", e);
			// Without the photos the activity background is shown instead.
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.initBackground();
				}
			});
		}
	}

}
