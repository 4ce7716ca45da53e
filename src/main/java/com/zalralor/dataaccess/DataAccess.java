/*
 * Loads section models from their URLs off the UI thread, choosing the model class by section, and
 * keeps each loaded model as a serialized file in the app's files directory. load runs the
 * download on a new thread. A successful build is written to disk before the listener hears of it;
 * a failed one falls back to that file only when the caller allowed the cache. cacheFile is the
 * one place that maps a URL to its file, so writeCache and readCache always agree on the name.
 */
package com.zalralor.dataaccess;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.features.FeaturesModel;
import com.zalralor.devpackage.home.HomeModel;
import com.zalralor.devpackage.locations.LocationsModel;
import com.zalralor.devpackage.photos.PhotosModel;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Loads a section's model from its URL on a worker thread and reports it to the listener on that
 * thread. Every model loaded is kept in the offline cache; getData falls back to that copy when
 * the download fails, getFreshData never uses it.
 */
public class DataAccess {

	/**
	 * Also names each worker thread, so loads are easy to spot in a thread dump.
	 */
	public static final String TAG = DataAccess.class.getName();
	/**
	 * Lives under getFilesDir rather than the cache directory, so the system does not trim it when
	 * storage runs low.
	 */
	private static final String CACHE_DIR = "datacache";

	public static DataAccess newInstance() {
		return new DataAccess();
	}

	public void getData(String url, AppSections section, OnDataReadyListener listener) {
		load(url, section, listener, true);
	}

	public void getFreshData(String url, AppSections section, OnDataReadyListener listener, Object cookie) {
		load(url, section, listener, false);
	}

	/**
	 * Each call starts its own thread. Two loads of the same URL run at once and write the same
	 * cache file.
	 */
	private void load(final String url, final AppSections section, final OnDataReadyListener listener, final boolean useCache) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object model;
				try {
					model = buildModel(url, section);
					// Runs only after buildModel succeeds, so a failed download never overwrites a
					// good cached copy.
					writeCache(url, model);
				} catch (Exception e) {
					// For getFreshData, useCache is false, so a failed download always ends in
					// onDataError.
					model = useCache ? readCache(url) : null;
					if (model == null) {
						L.d(TAG, Strings.build("No data for ", url), e);
						// The listener gets the download's exception, not any cache error, so
						// messages such as "Zero Records" reach it unchanged.
						listener.onDataError(e);
						return;
					}
					L.d(TAG, Strings.build("Cached data for ", url), e);
				}
				// Still on the worker thread. Callers must post to the main thread before touching
				// views.
				listener.onDataReady(model);
			}
		}, TAG).start();
	}

	private Object buildModel(String url, AppSections section) throws Exception {
		switch (section) {
			case HOME:
				return new HomeModel(url);
			case FEATURES_DETAIL:
				return new FeaturesModel(url);
			case LOCATIONS:
				return new LocationsModel(url);
			case FAN_WALL:
				return new CommentsModel(url);
			case PHOTOS:
				return new PhotosModel(url);
			default:
				// An exception thrown here is caught in load like any build failure.
				throw new IllegalArgumentException(Strings.build("No model for ", section.toString()));
		}
	}

	private static File cacheFile(String url) throws Exception {
		File dir = new File(App.get().getFilesDir(), CACHE_DIR);
		// Creates the directory on first use. When it already exists, the call does nothing.
		dir.mkdirs();
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
		// BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 hex digits. A
		// digest starting with a zero byte therefore still gives a 32-character name.
		return new File(dir, String.format("%032x", new BigInteger(1, digest)));
	}

	private static void writeCache(String url, Object model) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(url)));
			try {
				out.writeObject(model);
			} finally {
				// Closed in finally, so the file handle is released even when writeObject throws.
				// A partly written file then fails in readCache, which logs it and returns null.
				out.close();
			}
		} catch (Exception e) {
			L.e(TAG, Strings.build("Failed to cache ", url), e);
		}
	}

	private static Object readCache(String url) {
		try {
			File file = cacheFile(url);
			// No file means nothing was ever cached for this URL. This is not an error, so it is
			// not logged.
			if (!file.exists())
				return null;
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			L.e(TAG, Strings.build("Failed to read the cache of ", url), e);
			return null;
		}
	}
}
