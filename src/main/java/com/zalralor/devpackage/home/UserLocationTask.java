package com.zalralor.devpackage.home;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.L;

/**
 * Keeps the device's most recent last known location, from any enabled provider, for the app.
 */
class UserLocationTask extends HomeTaskAbstract {
	final static String TAG = UserLocationTask.class.getName();

	private static Location lastLocation;

	UserLocationTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return;
		try {
			// Asks only the enabled providers.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				// Keeps the newest fix across providers and across runs, since lastLocation is
				// static. An older fix never replaces a newer one.
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
					lastLocation = location;
			}
		} catch (SecurityException e) {
			// Without the location permission the app simply has no location.
			L.i(TAG, "No location permission", e);
		}
	}

	/**
	 * Null until a provider has reported a location.
	 */
	static Location getLastLocation() {
		return lastLocation;
	}
}
