package com.zalralor.constants;

/**
 * The content sections; DataAccess builds each one's model.
 */
public enum AppSections {
	/**
	 * buildModel in DataAccess needs a case for each constant; one without a case fails as a load
	 * error.
	 */
	HOME, FEATURES_DETAIL, LOCATIONS, FAN_WALL, PHOTOS
}
