/*
 * Ad network handle that an activity drives through its lifecycle and ad requests.
 */
package com.zalralor.adnetwork;

public interface IAdNetwork {

	void pause();

	void resume();

	void requestAd();
}
