package com.zalralor.helpers;

import android.util.Log;

/**
 * Log wrapper; a null message or throwable is logged as is instead of throwing.
 */
public final class L {

	private L() {
	}

	public static void v(String tag, String msg) {
		// The message is declared as String, so valueOf(Object) is used and null becomes "null".
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		Log.d(tag, String.valueOf(msg), t);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable t) {
		Log.i(tag, String.valueOf(msg), t);
	}

	/**
	 * t may be null to log the message alone.
	 */
	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
