/*
 * Counts outstanding downloads under the instance lock. start holds one count for itself, each
 * download adds one, and every completion, start's own included, calls done, which subtracts one.
 * Only when the count reaches zero does done clear running and, if nothing failed, set the
 * preference flag. A start made while a batch is running returns at once.
 */
package com.zalralor.batchdownload;

import android.app.Activity;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

/**
 * Downloads the home photos and the data of the launcher's sections into DataAccess's offline
 * cache. When every download has succeeded it sets batchDownloadFinished; otherwise the next
 * launch tries again.
 */
public class BatchDownloadManager {

	public static final String TAG = BatchDownloadManager.class.getName();

	private static BatchDownloadManager instance;

	private boolean running;
	private int pending;
	private boolean failed;

	public static synchronized BatchDownloadManager get() {
		if (instance == null)
			instance = new BatchDownloadManager();
		return instance;
	}

	public synchronized void start(Activity activity) {
		if (running)
			return;
		running = true;
		failed = false;
		// Starting at 1 keeps the count above zero while downloads are still being issued, so
		// callbacks that arrive early cannot end the batch; the done(false) at the end releases
		// this count.
		pending = 1;
		ConfigManager confMan = ConfigManager.get();
		download(confMan.getHomePicturesUrl(), AppSections.HOME);
		for (DataRow section : confMan.getSections()) {
			String id = section.getValue("id");
			// A section whose controller matches no case gets no download and does not change the
			// count.
			switch (section.getValue("controller")) {
				case "FeaturesViewController":
					download(confMan.getFeaturesDetailUrl(id), AppSections.FEATURES_DETAIL);
					break;
				case "LocationsViewController":
					download(confMan.getLocationsUrl(null, null, id), AppSections.LOCATIONS);
					break;
				case "FanWallViewController":
					download(confMan.getCommentsUrl("fanwall", id, "0", -1), AppSections.FAN_WALL);
					break;
				case "PhotosViewController":
					download(confMan.getPhotosUrl(id), AppSections.PHOTOS);
					break;
				default:
					break;
			}
		}
		done(false);
	}

	private void download(String url, AppSections section) {
		pending++;
		DataAccess.newInstance().getFreshData(url, section, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				done(false);
			}

			@Override
			public void onDataError(Exception e) {
				// "Zero Records" is an empty list, not a failed download.
				done(!"Zero Records".equals(e.getMessage()));
			}
		}, null);
	}

	/**
	 * failed stays set for the whole batch, so one error among five downloads still leaves the
	 * flag unset for the next launch.
	 */
	private synchronized void done(boolean error) {
		failed |= error;
		if (--pending == 0) {
			running = false;
			if (!failed)
				PreferenceManager.get().setBoolean("batchDownloadFinished", true);
			L.i(TAG, failed ? "Offline download incomplete" : "Offline download finished");
		}
	}
}
