package com.zalralor.ga;

import com.zalralor.helpers.L;

/**
 * Tracking with no analytics backend: each event is written to the log.
 */
public class GATrackingHelper {

	public static final String TAG = GATrackingHelper.class.getName();

	public static void trackScreen(GAScreen screen) {
		L.i(TAG, "Screen " + screen);
	}

	public static void trackComment(GAScreen screen) {
		L.i(TAG, "Comment on " + screen);
	}

	/**
	 * The detail screen of a section's controller; null when it has none.
	 */
	public static GAScreen getDetailScreenByController(String controller) {
		// The literal comes first so that a null controller gives null instead of throwing. Every
		// controller except FeaturesViewController also gives null.
		return "FeaturesViewController".equals(controller) ? GAScreen.FEATURES_DETAIL : null;
	}

	public static void trackBuyEvent(GAAction action) {
		L.i(TAG, "Buy " + action);
	}

	public static void trackPlayTrack() {
		L.i(TAG, "Play track");
	}

	public static void trackTwitterLogin() {
		L.i(TAG, "Twitter login");
	}

	public static void trackTwitterLogout() {
		L.i(TAG, "Twitter logout");
	}
}
