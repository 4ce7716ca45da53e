package com.zalralor.constants;

/**
 * Holds constants only.
 */
public class Providers {

	/**
	 * The default privacy page.
	 */
	public static final String MORO_PRIVACY_URL = "http://vendor.example/privacy";
}
