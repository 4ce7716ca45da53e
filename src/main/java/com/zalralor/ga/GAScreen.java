/*
 * Screens named in tracking events: home and features detail.
 */
package com.zalralor.ga;

public enum GAScreen {
	HOME, FEATURES_DETAIL
}
