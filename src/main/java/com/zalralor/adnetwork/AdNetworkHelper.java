package com.zalralor.adnetwork;

import android.app.Activity;

import com.zalralor.helpers.L;

/**
 * STAND-IN for the ad service, which can't be had: the network it returns shows no ads and only
 * logs the calls it gets.
 */
public class AdNetworkHelper {

	public static final String TAG = AdNetworkHelper.class.getName();

	/**
	 * Each call returns a new object holding the activity; every log line names that activity's
	 * class.
	 */
	public static IAdNetwork getAdNetwork(final Activity activity) {
		return new IAdNetwork() {
			@Override
			public void pause() {
				L.d(TAG, "pause " + activity.getClass().getSimpleName());
			}

			@Override
			public void resume() {
				L.d(TAG, "resume " + activity.getClass().getSimpleName());
			}

			@Override
			public void requestAd() {
				L.d(TAG, "requestAd " + activity.getClass().getSimpleName());
			}
		};
	}
}
