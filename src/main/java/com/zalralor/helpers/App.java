package com.zalralor.helpers;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The Application: a static handle used as the app Context, and the foreground check that the
 * activities report their resume and stop to.
 */
public class App extends Application {

	public static final String TAG = App.class.getName();

	/**
	 * How long after an activity's stop the app counts as gone to the background when no activity
	 * has resumed meanwhile.
	 */
	private static final long BACKGROUND_DELAY = 1000;

	private static App instance;
	private static boolean inForeground;
	private static int resumeCount;

	private AppComponent component;

	public static App get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// App.get() returns null until this runs.
		instance = this;
		component = DaggerAppComponent.create();
	}

	public AppComponent getComponent() {
		return component;
	}

	public static void applicationToForegroundCheck() {
		// Counts every resume and is never reset. The background check compares it with the value
		// it saw when it was scheduled.
		resumeCount++;
		if (!inForeground) {
			inForeground = true;
			L.d(TAG, "Application came to the foreground");
		}
	}

	public static void applicationToBackgroundCheck() {
		// Takes a snapshot of the resume count. If any activity resumes within the delay, the
		// count no longer matches and the app stays in the foreground.
		final int count = resumeCount;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (count == resumeCount && inForeground) {
					inForeground = false;
					L.d(TAG, "Application went to the background");
				}
			}
		}, BACKGROUND_DELAY);
	}
}
