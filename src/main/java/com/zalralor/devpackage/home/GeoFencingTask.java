package com.zalralor.devpackage.home;

import android.os.Handler;
import android.os.Message;

import com.zalralor.framework.BaseActivity;

/**
 * Ordered startup step for geofencing. Geofences reach the app through the Signal SDK's callbacks
 * in BaseActivity, so there is nothing to ask here: the step always reports completion with
 * message 3.
 */
class GeoFencingTask extends HomeTaskAbstract {
	final static String TAG = GeoFencingTask.class.getName();

	GeoFencingTask(BaseActivity activity, Handler target) {
		super(activity, target);
	}

	@Override
	public void execute() {
		// Reported at once so the next ordered task is not held up.
		finishTask(3);
	}

	private void finishTask(int message) {
		Message msg = Message.obtain(this.target, message);
		msg.sendToTarget();
	}
}
