package com.zalralor.devpackage.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.UrlUtils;

/**
 * Opens the links of the app's web pages: mail links in a mail app, map and store links in their
 * apps, every other link in the app's web screen.
 */
public class UrlHandler {

	public static void openMailActivity(Activity activity, String url) {
		// ACTION_SENDTO with the mail URL hands it to a mail app.
		startOrToast(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
	}

	public static void openDefaultActivity(Activity activity, String url) {
		// Map and store links leave the app; any other link stays in the app's web screen.
		if (UrlUtils.isMapUrl(url) || UrlUtils.isPlayStoreUrl(url)) {
			startOrToast(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}

	/**
	 * A device without an app for the link gets the dead-link toast.
	 */
	private static void startOrToast(Activity activity, Intent intent) {
		// Starting the intent throws ActivityNotFoundException when no app can take the link.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		}
	}
}
