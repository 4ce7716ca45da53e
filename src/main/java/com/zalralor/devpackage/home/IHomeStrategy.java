package com.zalralor.devpackage.home;

/**
 * A way of showing the home photos; init builds it once the photos are there.
 */
interface IHomeStrategy {

	void init();
}
