/*
 * Small static checks and conversions; the network, width and dp methods read from App.get(), so
 * they need the App to exist.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

public class Utils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Digits only; null and "" are not numeric.
	 */
	public static boolean isNumeric(String s) {
		if (isEmpty(s))
			return false;
		for (int i = 0; i < s.length(); i++) {
			// Character.isDigit also accepts non-ASCII Unicode digits, and no sign or decimal
			// point passes, so "-1" and "1.5" give false.
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean isNetworkUp() {
		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getDeviceWidth() {
		return App.get().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Converts dp to pixels.
	 */
	public static int pix(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.get().getResources().getDisplayMetrics()));
	}
}
