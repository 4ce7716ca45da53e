package com.zalralor.helpers;

/**
 * A K_* string resource's value is the key name that the data and the config carry.
 */
public class Keys {

	public static String get(int resId) {
		// Needs App.onCreate to have run; App.get() is null before then.
		return App.get().getString(resId);
	}
}
