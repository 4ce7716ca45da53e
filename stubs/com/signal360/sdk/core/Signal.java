// Stand-in for the Signal360 SDK (audio codes, beacons, geofences): hears nothing, only records what the
// app asks of it, in getCalls().
package com.signal360.sdk.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Signal {

	private static final Signal instance = new Signal();
	private final List<String> calls = new ArrayList<String>();

	public static Signal get() {
		return instance;
	}

	public List<String> getCalls() {
		return calls;
	}

	public void initialize(Context context, SignalClient client, String apiKey) {
		calls.add("initialize " + apiKey);
	}

	public void start() {
		calls.add("start");
	}

	public void requestPermissions(Activity activity) {
		calls.add("requestPermissions " + activity.getClass().getSimpleName());
	}

	public void onActivityPause(Activity activity) {
		calls.add("pause " + activity.getClass().getSimpleName());
	}

	public void onActivityResume(Activity activity) {
		calls.add("resume " + activity.getClass().getSimpleName());
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults,
			String locationRationale, String micRationale) {
		calls.add("permissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
	}
}
