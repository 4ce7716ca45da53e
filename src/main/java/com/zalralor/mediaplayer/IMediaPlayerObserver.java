package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Receives the streaming service's state changes and network changes, on the main thread.
 */
public interface IMediaPlayerObserver {

	void handleStateChanged(MediaPlayerStates state);

	/**
	 * isNetworkUp is read when the connectivity broadcast arrives.
	 */
	void handleNetworkStateChanged(boolean isNetworkUp);
}
