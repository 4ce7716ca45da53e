package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Empty IMediaPlayerObserver; subclasses override the callbacks they need.
 */
public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {

	@Override
	public void handleStateChanged(MediaPlayerStates state) {
	}

	@Override
	public void handleNetworkStateChanged(boolean isNetworkUp) {
	}
}
