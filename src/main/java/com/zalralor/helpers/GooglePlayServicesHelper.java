/*
 * Starts push registration only on devices where Play services are usable: a SUCCESS status starts
 * RegistrationIntentService, and any other status is just logged.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalralor.devpackage.gcm.RegistrationIntentService;

public class GooglePlayServicesHelper {

	public static final String TAG = GooglePlayServicesHelper.class.getName();

	/**
	 * Starts the GCM registration when Play services are available.
	 */
	public static void registerGCMUser(Activity activity) {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (result == ConnectionResult.SUCCESS) {
			activity.startService(new Intent(activity, RegistrationIntentService.class));
		} else {
			// Logs the raw status code; the user sees no prompt.
			L.i(TAG, Strings.build("Play services not available: ", String.valueOf(result)));
		}
	}
}
