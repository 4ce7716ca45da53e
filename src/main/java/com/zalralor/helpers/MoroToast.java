package com.zalralor.helpers;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that show at once, from any thread.
 */
public class MoroToast {

	public static void makeText(int resId, int duration) {
		makeText(App.get().getString(resId), duration);
	}

	/**
	 * The third value is an id the callers pass along; it does not change the toast.
	 */
	public static void makeText(int resId, int duration, int id) {
		// The id is ignored.
		makeText(resId, duration);
	}

	public static void makeText(final String text, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				// Uses the application context, so the toast does not depend on any activity.
				Toast.makeText(App.get(), text, duration).show();
			}
		};
		// On the main thread the toast shows at once. Other threads post it to the main looper,
		// because a Toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}
}
