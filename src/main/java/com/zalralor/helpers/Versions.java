/*
 * Reports whether the device runs an Android release older than KitKat.
 */
package com.zalralor.helpers;

import android.os.Build;

public class Versions {

	public static boolean preKitKat() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}
}
